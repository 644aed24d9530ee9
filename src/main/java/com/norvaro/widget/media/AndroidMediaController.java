/*
 * A plain MediaController; useFastForward decides whether its fast-forward and rewind buttons are
 * shown.
 */
package com.norvaro.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * IjkVideoView 的播放控制条
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
