/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that can't be had here.
 * No native code and no decoding: prepareAsync opens a TCP connection to the source's host and
 * port and reports prepared (or an error when nothing answers); the stream's end (the server
 * closing the connection) is reported as completion.
 */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private String dataSource;
    private volatile Socket stream;
    private volatile boolean playing;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void prepareAsync() {
        new Thread(() -> {
            Uri uri = Uri.parse(dataSource);
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 3000);
                stream = s;
            } catch (IOException e) {
                if (onErrorListener != null) onErrorListener.onError(this, -1004, 0);
                return;
            }
            // Listeners run on this background thread, whereas ijkplayer delivers its events
            // through a handler bound to a Looper.
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            try {
                InputStream in = stream.getInputStream();
                while (in.read() >= 0) {
                    // the stream's bytes are not decoded here
                }
                playing = false;
                if (onCompletionListener != null) onCompletionListener.onCompletion(this);
            } catch (IOException e) {
                // released
            }
        }, "ijk-stand-in").start();
    }

    public void start() {
        playing = true;
        startedAt = System.currentTimeMillis();
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
    }

    public long getCurrentPosition() {
        // Unlike ijkplayer, which reports the playback position, this counts wall-clock time since
        // the last start and gives 0 while paused.
        return playing ? System.currentTimeMillis() - startedAt : 0;
    }

    public long getDuration() {
        // ijkplayer gives the media's duration here; this stub always gives 0, and its seekTo does
        // nothing.
        return 0;
    }

    public void setVolume(float left, float right) {
    }

    public void setSpeed(float speed) {
    }

    public void release() {
        playing = false;
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
