/*
 * Runs on the looper passed in by ServiceWorker and routes each message by its what code.
 * Connection events go back to static ServiceWorker methods, packet and task messages go to the
 * PendingStore singleton, and timer codes re-arm alarms, send reports or reconnect. A message
 * whose Bundle names a sender other than an empty one or AppConstants.ignoredSender skips the
 * switch and goes to SdkUtil.dispatch. Some codes post further codes to this same handler after a
 * delay: 1006 and 1007 act as requests, and 1011 and 1010 are their delayed effects.
 */
package cn.jiguang.service.boot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.analytics.report.Reporter;
import cn.jiguang.cache.store.SdkUtil;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;
import cn.jiguang.core.AppConstants;
import cn.jiguang.service.action.ActionManager;
import cn.jiguang.service.action.ActionRunner;

final class MessageHandler extends Handler {
    /**
     * Fifteen strings filled once by the static block and used as log tags, log text and Bundle
     * keys; index 13 is the log tag for every log call in this class.
     */
    private static final String[] STRINGS;
    final ServiceWorker owner;

    // Builds the string table.
    static {
        // Decoding runs as a small state machine. Each pass XORs the characters of the current
        // literal with a key picked by position modulo 5, interns the text and stores it in the
        // current slot. The first pass (step -1) fills slot 0 and each later step k fills slot
        // k+1, so slots 0 to 14 fill in order and step 13 publishes the array.
        String[] decoded = new String[15];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 24 : 69 : 44 : 62 : 54));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 2;
                            step = 1;
                            continue decode;
                        case 1:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 3;
                            step = 2;
                            continue decode;
                        case 2:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 4;
                            step = 3;
                            continue decode;
                        case 3:
                            decoded[slot] = text;
                            encoded = "";
                            step = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 6;
                            step = 5;
                            continue decode;
                        case 5:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 7;
                            step = 6;
                            continue decode;
                        case 6:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 8;
                            step = 7;
                            continue decode;
                        case 7:
                            decoded[slot] = text;
                            encoded = "";
                            slot = 9;
                            step = 8;
                            continue decode;
                        case 8:
                            decoded[slot] = text;
                            encoded = "";
                            step = 9;
                            slot = 10;
                            continue decode;
                        case 9:
                            decoded[slot] = text;
                            encoded = "";
                            step = 10;
                            slot = 11;
                            continue decode;
                        case 10:
                            decoded[slot] = text;
                            encoded = "";
                            step = 11;
                            slot = 12;
                            continue decode;
                        case 11:
                            decoded[slot] = text;
                            encoded = "";
                            step = 12;
                            slot = 13;
                            continue decode;
                        case 12:
                            decoded[slot] = text;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            decoded[slot] = text;
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = text;
                            encoded = "";
                            step = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                pending = 1;
            }
        }
    }

    /**
     * The looper fixes which thread runs handleMessage; owner supplies the context, callback and
     * connection methods that most cases use.
     */
    public MessageHandler(ServiceWorker serviceWorker, Looper looper) {
        super(looper);
        this.owner = serviceWorker;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log2.verbose(STRINGS[13], STRINGS[9] + msg.toString());
        // Any exception from a case or from dispatch is swallowed without logging, so a failing
        // message is dropped and the looper keeps running.
        try {
            // sdkName stays empty when there is no Bundle; with a Bundle it is whatever getString
            // returns for the key, which is null when the key is absent.
            String sdkName = "";
            Bundle data = msg.getData();
            if (data != null) {
                sdkName = data.getString(STRINGS[11]);
            }
            // Only a sender name that StringChecker reports as empty, or one equal to
            // AppConstants.ignoredSender, is handled here. Every case returns, so the dispatch
            // below is reached only for other senders.
            if (StringChecker.isEmpty(sdkName) || sdkName.equals(AppConstants.ignoredSender)) {
                switch (msg.what) {
                    // 1001 both re-arms the alarm and runs pending actions, passing Throttle.busy
                    // through to ActionRunner.
                    case 1001:
                        Log2.debug(STRINGS[13], STRINGS[5]);
                        DeviceUtils.scheduleAlarm(this.owner.context.getApplicationContext());
                        ActionRunner.run(this.owner.context, Throttle.busy);
                        return;
                    case 1002:
                        Reporter.report(this.owner.context);
                        return;
                    case 1003:
                        this.owner.restart();
                        return;
                    case 1004:
                        // 1004 and 1005 call the same method and differ only in the boolean they
                        // pass.
                        ServiceWorker.sendHeartbeat(this.owner, true);
                        return;
                    case 1005:
                        ServiceWorker.sendHeartbeat(this.owner, false);
                        return;
                    // Clearing queued 1011 and 1010 first makes 1006 a debounce: a burst yields
                    // one connectIfNeeded call 3000 ms after the last 1006. For example, 1006 at 0
                    // s and at 2 s gives 1011 at 5 s, and any trigger already queued by 1007 is
                    // dropped.
                    case 1006:
                        removeMessages(1011);
                        removeMessages(1010);
                        sendEmptyMessageDelayed(1011, 3000);
                        return;
                    case 1007:
                        // 1007 does not clear earlier 1010 messages, so two 1007s sent 50 ms apart
                        // give two callback triggers, at 200 ms and 250 ms.
                        sendEmptyMessageDelayed(1010, 200);
                        return;
                    case 1010:
                        // With no callback set, 1010 does nothing.
                        if (this.owner.callback != null) {
                            this.owner.callback.trigger();
                            return;
                        }
                        return;
                    case 1011:
                        this.owner.connectIfNeeded();
                        return;
                    case 1022:
                        ServiceWorker.reconnect(this.owner);
                        return;
                    // 7301, 7303, 7304 and 7306 read a long from the Bundle under STRINGS[10].
                    // Bundle.getLong returns 0 when the key is absent, and 7306 also forwards
                    // arg2.
                    case 7301:
                        ServiceWorker.onDisconnected(this.owner, msg.getData().getLong(STRINGS[10]));
                        return;
                    case 1031:
                        DeviceUtils.scheduleAlarm(this.owner.context.getApplicationContext());
                        return;
                    case 1032:
                        ActionManager.getInstance().start(this.owner.context);
                        return;
                    case 7303:
                        ServiceWorker.onHeartbeatResponse(this.owner, msg.getData().getLong(STRINGS[10]));
                        return;
                    case 7304:
                        ServiceWorker.onConnected(this.owner, msg.getData().getLong(STRINGS[10]));
                        return;
                    case 7306:
                        ServiceWorker.onConnectionFailed(this.owner, msg.getData().getLong(STRINGS[10]), msg.arg2);
                        return;
                    case 7307:
                        // 7307 only clears the shared RequestState.inFlight flag; nothing is read
                        // from the message.
                        RequestState.inFlight.set(false);
                        return;
                    case 7401:
                        // A missing Bundle is logged as an error and the packet goes no further.
                        // Keys absent from the Bundle reach sendData as 0 or null, the defaults of
                        // the Bundle getters.
                        Bundle packetData = msg.getData();
                        if (packetData == null) {
                            Log2.error(STRINGS[13], STRINGS[0]);
                            return;
                        }
                        int flag = packetData.getInt(STRINGS[3]);
                        byte[] packet = packetData.getByteArray(STRINGS[7]);
                        String packetSdkName = packetData.getString(STRINGS[14]);
                        PendingStore.getInstance().sendData(packet, packetSdkName, flag);
                        return;
                    case 7402:
                        Bundle responseData = msg.getData();
                        if (responseData == null) {
                            Log2.error(STRINGS[13], STRINGS[6]);
                            return;
                        }
                        String responseSdkName = responseData.getString(STRINGS[14]);
                        // The long is read through msg.getData() again, the same source as
                        // responseData, and msg.obj is passed on as it is.
                        PendingStore.getInstance().handleResponse(msg.getData().getLong(STRINGS[10]), responseSdkName, msg.obj);
                        return;
                    case 7403:
                        // 7403 and 7404 accept only a PendingTask in obj. A null obj and an object
                        // of another type get different warnings, and neither changes the store.
                        if (msg.obj != null) {
                            if (msg.obj instanceof PendingTask) {
                                PendingStore.getInstance().removeTask((PendingTask) msg.obj);
                                return;
                            } else {
                                Log2.warn(STRINGS[13], STRINGS[1]);
                                return;
                            }
                        }
                        Log2.warn(STRINGS[13], STRINGS[4]);
                        return;
                    case 7404:
                        if (msg.obj != null) {
                            if (msg.obj instanceof PendingTask) {
                                PendingStore.getInstance().addTask((PendingTask) msg.obj);
                                return;
                            } else {
                                Log2.warn(STRINGS[13], STRINGS[12]);
                                return;
                            }
                        }
                        Log2.warn(STRINGS[13], STRINGS[2]);
                        return;
                    default:
                        // Unknown codes are only logged with their numeric value, so a new code
                        // needs its own case here.
                        Log2.warn(STRINGS[13], STRINGS[8] + msg.what);
                        return;
                }
            }
            // Messages from another sender are handed to the dispatcher.
            SdkUtil.getInstance();
            // The dispatcher receives the connection handle held in Throttle.connHandle, the full
            // Bundle and this handler.
            SdkUtil.dispatch(this.owner.context, sdkName, Throttle.connHandle.get(), data, this);
        } catch (Exception e) {
        }
    }
}
