/*
 * Wraps a single IjkMediaPlayer and exposes it to a MediaController. setVideoPath releases any
 * previous player before creating a new one and preparing it asynchronously. stopBackgroundPlay
 * releases the player and clears the field. Each control method checks for a missing player and
 * either does nothing or returns 0. The controller can therefore call them before a path is set or
 * after release.
 */
package com.norvaro.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 用 ijkplayer 播放一个地址的视频视图
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private IjkMediaPlayer mMediaPlayer;
    private MediaController mMediaController;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(AndroidMediaController controller) {
        mMediaController = controller;
        // Links both ways: the controller drives this view and is positioned relative to it.
        mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView(this);
    }

    public void setHudView(TableLayout hudView) {
    }

    /**
     * 切到后台时继续播放, 直到 stopBackgroundPlay
     */
    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setVideoPath(String path) {
        stopBackgroundPlay();
        mMediaPlayer = new IjkMediaPlayer();
        // Makes RTSP sources use TCP transport.
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        mMediaPlayer.setDataSource(path);
        // Preparation runs asynchronously, so this returns before the stream is ready.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) mMediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) mMediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // The player returns a long, which is cast to the int that MediaPlayerControl expects.
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo(pos);
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Returning false for both seek directions makes MediaController disable its rewind and
        // fast-forward buttons.
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
