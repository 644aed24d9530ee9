/*
 * Drives a jzvd player with IjkMediaPlayer. prepare starts a fresh worker thread and creates,
 * configures and async-prepares the player on it; playback commands are posted to that same
 * thread, and player callbacks are posted to a main-looper handler before reaching jzvd. The first
 * available texture is saved and triggers prepare, and release hands the player and its thread to
 * the worker to shut down in order.
 */
package cn.norvaro.video.jzmedia;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * jzvd 的 ijkplayer 引擎, 用于实时 RTSP 视频: 隧道只通 TCP, 所以 RTSP 走 TCP, 并关掉缓冲以降低延时
 */
public class JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    /**
     * Created on the worker thread inside prepare and set to null by release.
     */
    private IjkMediaPlayer ijkMediaPlayer;

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        // Tears down the previous player and its worker thread first.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        handler = new Handler(Looper.getMainLooper());
        // All player setup runs on the worker thread, so prepare returns without blocking the
        // caller.
        mMediaHandler.post(() -> {
            ijkMediaPlayer = new IjkMediaPlayer();
            // These options have to be set before prepareAsync, which is why they come first in
            // the setup task.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            ijkMediaPlayer.setOnPreparedListener(this);
            ijkMediaPlayer.setOnCompletionListener(this);
            ijkMediaPlayer.setOnErrorListener(this);
            ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
            // If no texture has arrived yet, the player prepares without a surface.
            if (SAVED_SURFACE != null) {
                ijkMediaPlayer.setSurface(new Surface(SAVED_SURFACE));
            }
            ijkMediaPlayer.prepareAsync();
        });
    }

    @Override
    public void start() {
        // Posted to the worker so it runs after the setup task queued by prepare.
        if (mMediaHandler != null) mMediaHandler.post(() -> ijkMediaPlayer.start());
    }

    @Override
    public void pause() {
        if (mMediaHandler != null) mMediaHandler.post(() -> ijkMediaPlayer.pause());
    }

    @Override
    public boolean isPlaying() {
        // Read directly on the calling thread; before setup finishes this reports false.
        return ijkMediaPlayer != null && ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mMediaHandler != null) mMediaHandler.post(() -> ijkMediaPlayer.seekTo(time));
    }

    @Override
    public void release() {
        // Does nothing when no player has been made yet, as on the first prepare.
        if (mMediaHandler != null && mMediaHandlerThread != null && ijkMediaPlayer != null) {
            // Captured in locals because the field is cleared right away, while the posted task
            // runs later.
            final IjkMediaPlayer player = ijkMediaPlayer;
            final HandlerThread thread = mMediaHandlerThread;
            // Release runs on the worker after any commands already queued, then the thread's
            // looper quits.
            mMediaHandler.post(() -> {
                player.release();
                thread.quit();
            });
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaHandler != null) mMediaHandler.post(() -> ijkMediaPlayer.setVolume(leftVolume, rightVolume));
    }

    @Override
    public void setSpeed(float speed) {
        if (mMediaHandler != null) mMediaHandler.post(() -> ijkMediaPlayer.setSpeed(speed));
    }

    @Override
    public void setSurface(Surface surface) {
        if (ijkMediaPlayer != null) ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // handler was built on the main looper in prepare, so jzvd handles each event on the UI
        // thread.
        handler.post(() -> jzvd.onPrepared());
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        handler.post(() -> jzvd.onCompletion());
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.post(() -> jzvd.onError(what, extra));
        // Returning true reports the error as handled to the player.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept and starts preparation; later ones are swapped for the saved
        // texture so playback continues on it.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps TextureView from releasing the texture, so the saved one stays
        // usable.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
