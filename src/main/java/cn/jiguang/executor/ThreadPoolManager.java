/*
 * Runs background work for the whole process through one shared instance, with a single-thread
 * executor that is rebuilt on demand once it has been shut down, plus a static helper that stops
 * any executor in two phases. The static initializer fills the log-message table first and only
 * then creates the instance, so getInstance returns the same object to every caller once the class
 * is loaded. shutdownAll cancels the still-reachable tracked futures, shuts down both the plain
 * and the scheduled executor and waits on each in turn; a later execute call starts a fresh plain
 * executor, while the scheduled one is not rebuilt here.
 */
package cn.jiguang.executor;

import cn.jiguang.log.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {
    /**
     * Log tag and messages read by index; entry 0 is the tag passed to every log call in this
     * class.
     */
    private static final String[] STRINGS;

    private static ThreadPoolManager instance;
    /**
     * Held weakly so tracking a future does not keep it reachable; shutdownAll cancels whatever is
     * still referenced and then clears the list.
     */
    private ArrayList<WeakReference<ScheduledFuture<?>>> scheduledFutures = new ArrayList<>();
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Applied to each executor separately in shutdownAll, which can therefore block for up to
     * twice this value, 10 seconds in total.
     */
    private long shutdownTimeoutSeconds = 5L;

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    private ThreadPoolManager() {
    }

    /**
     * Two-phase stop: shutdown lets queued tasks finish for up to 100 ms, then shutdownNow
     * interrupts running ones and waits another 100 ms; a null service only logs a warning.
     */
    public static void shutdownExecutor(ExecutorService service) {
        Log2.debug(STRINGS[0], STRINGS[7]);
        if (service == null) {
            Log2.warn(STRINGS[0], STRINGS[4]);
        } else {
            try {
                service.shutdown();
                if (!service.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    service.shutdownNow();
                    if (!service.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                        // Reached only when tasks outlive both waits; the method still returns and
                        // those threads keep running.
                        Log2.debug(STRINGS[0], STRINGS[3]);
                    }
                }
            } catch (InterruptedException e) {
                service.shutdownNow();
                Log2.debug(STRINGS[0], STRINGS[5]);
                // Restores the interrupt flag that the caught exception cleared, so callers
                // further up still see the interruption that cut the wait short.
                Thread.currentThread().interrupt();
            }

            Log2.debug(STRINGS[0], STRINGS[6]);
        }

    }

    public final void execute(Runnable runnable) {
        // After shutdownAll, or any other shutdown, a new single-thread executor replaces the old
        // one so tasks submitted later still run.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // A rejected task is dropped; the failure is only logged and never reaches the caller.
            Log2.error(STRINGS[0], STRINGS[1] + e);
        }

    }

    public final void shutdownAll() {
        try {
            Iterator iterator = this.scheduledFutures.iterator();

            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                // The referent is null once the future has been garbage-collected, so only live
                // futures are cancelled.
                ScheduledFuture future = (ScheduledFuture) reference.get();
                if (future != null) {
                    // false lets a task that is already running finish instead of interrupting it;
                    // it only stops pending or repeating runs.
                    future.cancel(false);
                }
            }

            this.scheduledFutures.clear();
            if (!this.executor.isShutdown()) {
                // shutdown rather than shutdownNow, so tasks already queued still run before the
                // thread ends.
                this.executor.shutdown();
            }

            if (!this.scheduledExecutor.isShutdown()) {
                this.scheduledExecutor.shutdown();
            }

            // Return values are ignored, so the method returns after the timeout even if tasks are
            // still running.
            this.executor.awaitTermination(this.shutdownTimeoutSeconds, TimeUnit.SECONDS);
            this.scheduledExecutor.awaitTermination(this.shutdownTimeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log2.info(STRINGS[0], STRINGS[2] + e.getMessage());
        }

    }

    // Decodes the XOR-obfuscated string table, then creates the singleton.
    static {
        String[] decoded = new String[8];
        String encoded = "";
        int state = -1;
        int index = 0;

        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            boolean decodeNext = length <= 1;

            while (true) {
                if (decodeNext) {
                    int next = position;
                    while (true) {
                        char c = chars[position];
                        // The XOR constant cycles through five values chosen by the character's
                        // position modulo 5.
                        int keyIndex = next % 5;
                        chars[position] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 96 : 7 : 126 : 125 : 80));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        position = length;
                    }
                    position = next;
                    decodeNext = false;
                    continue;
                }

                if (length <= position) {
                    String value = new String(chars).intern();
                    // state starts at -1, so the default branch stores entry 0 and moves to state
                    // 0, index 1; each case then stores at index and advances both by one, until
                    // state 6 stores entry 7.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            index = 2;
                            state = 1;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            index = 4;
                            state = 3;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            index = 7;
                            state = 6;
                            break;
                        case 6:
                            decoded[index] = value;
                            // STRINGS is set before the instance is created, and both only after
                            // all eight entries are filled.
                            STRINGS = decoded;
                            instance = new ThreadPoolManager();
                            break decoding;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop converts the next entry.
                    break;
                }

                decodeNext = true;
            }
        }
    }
}
