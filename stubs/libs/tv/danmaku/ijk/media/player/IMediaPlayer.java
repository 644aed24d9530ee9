/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that can't be had here:
 * the listener types the app's JZMediaIjk uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
