/*
 * Implements the JAction callbacks through which this push module receives protocol messages,
 * timeouts, connection events, intents, action runs and binder requests. dispatchMessage wraps a
 * raw buffer into a response object chosen by message type, filters it while the service is
 * stopped, and passes it to action, which routes acks to SendAckHandler and type-27 results to
 * CommandCallbacks. handleMessage sends a Bundle to ServiceHandler or picks an Intent branch by
 * its action string. Log tags, messages and the action and extra names compared below are read
 * from a static table built once at class load. dispatchMessage, onEvent and the intent path of
 * handleMessage first require Global.isInitialized.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JResponse;
import cn.jpush.android.Global;
import cn.jpush.android.api.PushApi;
import cn.jpush.android.data.DataUtil;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.CommandCallbacks;
import cn.jpush.android.helper.ConnectionManager;
import cn.jpush.android.service.IntentRouter;
import cn.jpush.android.service.ServiceHandler;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.storage.Logger;
import cn.jpush.protocol.AliasResponse;
import cn.jpush.protocol.RidResponse;
import cn.jpush.protocol.SendAck;

import java.nio.ByteBuffer;

public class ActionHandler implements JAction {

    /**
     * Filled once in the static block and never changed; code refers to entries only by fixed
     * index, so moving an entry changes what every use of that index means.
     */
    private static final String[] strings;
    static {
        // The size 51 matches the exit test at j == 50, so indexes 0 to 50 are filled and
        // strings[50] is the highest index used below.
        String[] arrayOfString = new String[51];
        String s = "";
        int j = 0;
        while (true) {
            char[] arrayOfChar = s.toCharArray();
            int m = 0;
            // every character is xored with a key cycling through five values
            do {
                int i2;
                switch (m % 5) {
                    case 0:
                        i2 = 19;
                        break;
                    case 1:
                        i2 = 24;
                        break;
                    case 2:
                        i2 = 86;
                        break;
                    case 3:
                        i2 = 89;
                        break;
                    default:
                        i2 = 16;
                        break;
                }
                arrayOfChar[m] = ((char) (arrayOfChar[m] ^ i2));
                m++;
            } while (m < arrayOfChar.length);
            // Interning makes equal strings share one instance, but the comparisons below still
            // use equals, startsWith and equalsIgnoreCase.
            arrayOfString[j] = new String(arrayOfChar).intern();
            // The test runs before j is incremented, so the loop ends right after the 51st entry
            // is stored.
            if (j == 50) {
                break;
            }
            j++;
            s = "";
        }
        strings = arrayOfString;
    }

    /**
     * TAG is used for the core callbacks and INTENT_TAG for the Intent branches of handleMessage.
     */
    private final static String TAG = strings[19];
    private final static String INTENT_TAG = strings[15];

    /**
     * Returns -1 when the module is not initialized or a stopped service blocks the response;
     * otherwise it returns the value from action. Example: type 10 builds an AliasResponse, while
     * type 5 logs a warning and leaves response null.
     */
    @Override
    public long dispatchMessage(Context applicationContext, long wakedMsgId, int messageType, Object jiPushAble, ByteBuffer buffer) {
        Logger.verbose(TAG, strings[44]);
        if (!Global.isInitialized(applicationContext)) {
            Logger.warn(TAG, strings[39]);
            return -1;
        }

        JResponse response = null;
        switch (messageType) {
            case 3:
                response = new SendAck(jiPushAble, buffer);
                break;
            case 10:
                response = new AliasResponse(jiPushAble, buffer);
                break;
            case 27:
                response = new RidResponse(jiPushAble, buffer);
                break;
            default:
                Logger.warn(strings[43], strings[42]);
                break;
        }

        // The stop check comes after parsing and blocks only SendAck objects, so a SendAck with
        // ack type 7 returns -1, while AliasResponse, RidResponse and a null response still reach
        // action.
        if (ServiceInterface.isStopped(applicationContext)) {
            Logger.verbose(TAG, strings[46]);
            // only acks of type 20 pass while suspended
            if ((response != null) && (response instanceof SendAck) &&
                ((SendAck) response).getAckType() != 20) {
                return -1;
            }
        }
        return action(applicationContext, wakedMsgId, response);
    }

    /**
     * 事件回调
     */
    @Override
    public void onEvent(Context ctx, long wakedMsgId, int type) {
        if (!Global.isInitialized(ctx)) {
            Logger.warn(TAG, strings[49]);
            return;
        }
        switch (type) {
            case 19:
                ServiceHandler.getInstance(ctx).handleEvent();
                break;
            case 1:
                ConnectionManager.getInstance().onConnected(ctx);
                ConnectionManager.getInstance()
                    .checkState(ctx.getApplicationContext());
                break;
        }
    }

    @Override
    public void dispatchTimeOutMessage(Context ctx, long wakedMsgId, long messageId, int jPushAbleBizCode) {
        switch (jPushAbleBizCode) {
            case 10:
                CommandCallbacks.getInstance()
                    .onTimeout(ctx, messageId);
                break;

            case 27:
                CommandCallbacks.getInstance().onTimeout(ctx, messageId);
                break;

            default:
                Logger.verbose(TAG, strings[47]);
                break;
        }
    }

    /**
     * Routes on response.getCommand() rather than on the type dispatchMessage received. Command 3
     * returns SendAckHandler's result, called with Global.appContext instead of ctx. For commands
     * 10 and 27, and for unknown ones, it returns the response's rid.
     */
    private long action(Context ctx, long wakedMsgId, JResponse response) {
        if (response != null) {
            Logger.debug(TAG, strings[40] + response.toString());
            switch (response.getCommand()) {
                case 3:
                    return SendAckHandler.handle(Global.appContext, wakedMsgId, response);
                case 10:
                    Logger.warn(TAG, strings[45]);
                    break;
                case 27:
                    // A code of 0 counts as success; any other code goes to onFailure together
                    // with that code, keyed by the same rid.
                    if (response.code == 0) {
                        CommandCallbacks.getInstance().onSuccess(ctx, response.getRid());
                    } else {
                        CommandCallbacks.getInstance().onFailure(ctx, response.getRid(), response.code);
                    }
                    break;
                default:
                    Logger.warn(TAG, strings[41] + response.getCommand());
                    break;
            }
        }
        return response.getRid();
    }

    @Override
    public void handleMessage(Context applicationContext, long messageId, Object extra) {
        if (extra == null) {
            return;
        }
        if (extra instanceof Bundle) {
            ServiceHandler.getInstance(applicationContext);
            ServiceHandler.handleBundle((Bundle) extra);
            return;
        }
        if (extra instanceof Intent) {
            // The router is initialized before any action is examined, so the later route call
            // finds it ready.
            IntentRouter.init();
            Intent intent = (Intent) extra;
            if (intent == null) {
                Logger.error(INTENT_TAG, strings[14]);
                return;
            }
            String action;
            // A NullPointerException while reading the action ends handling with an error log
            // instead of propagating to the caller.
            try {
                action = intent.getAction();
                Logger.debug(INTENT_TAG, strings[27] + action);
            } catch (NullPointerException e) {
                Logger.error(INTENT_TAG, strings[9]);
                return;
            }
            // Intents that arrive before initialization, or that carry no action, are dropped
            // without a log. The branches below are tested in order and the first match wins.
            if (Global.isInitialized(applicationContext.getApplicationContext()) &&
                action != null) {

                if (strings[7].equals(action)) {
                    ConnectionManager.getInstance().handleAction(applicationContext);
                } else if (action.startsWith(strings[20])) {
                    // While the service is stopped, push intents are only logged, never parsed.
                    if (ServiceInterface.isStopped(applicationContext)) {
                        Logger.warn(INTENT_TAG, strings[1]);
                    } else {
                        int pushAction =
                            intent.getIntExtra(strings[12], 0);
                        Logger.verbose(INTENT_TAG, strings[31] + pushAction);
                        String message_id = intent.getStringExtra(strings[37]);
                        // A message id is required; the other three extras are passed to
                        // MessageProcessor.parse as they are, even when null, and a null result
                        // means no message was built.
                        if (!TextUtils.isEmpty(message_id)) {
                            String jsonBody = intent.getStringExtra(strings[5]);
                            PushMessage jpush = MessageProcessor.parse(applicationContext, message_id,
                                intent.getStringExtra(strings[33]),
                                jsonBody,
                                intent.getStringExtra(strings[34]));
                            if (jpush != null) {
                                // The flag is set before process is called, so processing can tell
                                // this message came from a broadcast.
                                jpush.fromBroadcast = true;
                                MessageProcessor.process(applicationContext, jpush);
                            } else {
                                Logger.warn(INTENT_TAG, strings[6]);
                            }
                        } else {
                            Logger.error(INTENT_TAG, strings[2]);
                        }
                    }
                } else if (action.equals(strings[28])) {
                    String packageName = intent.getDataString();
                    if (packageName == null) {
                        Logger.error(INTENT_TAG, action + strings[4]);
                    } else {
                        // The data string must be longer than 8 characters after trimming and
                        // start with strings[8]; substring(8) is taken from the untrimmed string.
                        // Example: a 14-character data string gives lookup a 6-character key.
                        if (packageName.trim().length() > 8 &&
                            packageName.startsWith(strings[8])) {
                            String ret = DataUtil.lookup(applicationContext, packageName.substring(8));
                            try {
                                if (!TextUtils.isEmpty(ret)) {
                                    String[] datas = ret.split("");
                                    if (datas.length <= 0) {
                                        return;
                                    }
                                    // The first field is always reported with code 1002.
                                    // PushApi.process gets the third field when there are at least
                                    // three fields and it is not empty, and the first field
                                    // otherwise.
                                    String pName = datas[0];
                                    StatReporter.report(pName, 1002, null, applicationContext);
                                    String dname = "";
                                    if (datas.length >= 3) {
                                        dname = datas[2];
                                    }
                                    Logger.trace(INTENT_TAG, dname);
                                    if (TextUtils.isEmpty(dname)) {
                                        dname = pName;
                                    }

                                    PushApi.process(applicationContext, dname);

                                }
                            } catch (Exception e) {
                                Logger.trace(INTENT_TAG, e.getMessage());
                            }

                        } else {
                            Logger.error(INTENT_TAG, strings[24] + packageName);
                        }

                    }

                } else if (action.equalsIgnoreCase(strings[36])) {
                    NetworkInfo info =
                        ((NetworkInfo) intent
                            .getParcelableExtra(strings[26]));
                    if (info != null) {
                        Logger.verbose(INTENT_TAG, strings[35] + info.toString());
                        // Network types 2 and 3 are only logged; the extra flag and connection
                        // state are not checked for them.
                        if (2 == info.getType() ||
                            3 == info.getType()) {
                            Logger.verbose(INTENT_TAG, strings[10]);
                        } else {
                            // When the boolean extra is true, the state checks are skipped; each
                            // branch here only writes a log line.
                            if (intent.getBooleanExtra(strings[13], false)) {
                                Logger.verbose(INTENT_TAG, strings[11]);
                            } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                                Logger.verbose(INTENT_TAG, strings[21]);
                            } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                                Logger.verbose(INTENT_TAG, strings[30]);
                            } else {
                                Logger.verbose(INTENT_TAG, strings[25] + info.getState() + strings[23]);
                            }
                        }
                    } else {
                        Logger.warn(INTENT_TAG, strings[32]);
                    }

                } else if (action.startsWith(strings[17])) {
                    IntentRouter.route(applicationContext, intent);
                } else if (action.startsWith(strings[29])) {
                    // Reading the extras for the log happens outside the try, so an intent with no
                    // extras throws here rather than being caught below.
                    Logger.info(INTENT_TAG, strings[16] + intent.getExtras().getString(strings[38]));
                    try {
                        // The new intent copies every extra and gets this app's package name as a
                        // category. It is sent with a receiver permission made of the package name
                        // plus a suffix, so only holders of that permission receive it.
                        Intent newIntent = new Intent(strings[3]);
                        newIntent.putExtras(intent.getExtras());
                        newIntent.addCategory(applicationContext.getPackageName());
                        applicationContext.sendBroadcast(newIntent, applicationContext.getPackageName()
                            + strings[0]);
                    } catch (Throwable e) {
                        Logger.error(INTENT_TAG, strings[22] + e.getMessage());
                    }
                }
            }
        } else {
            Logger.debug(TAG, strings[18]);
        }
    }

    @Override
    public boolean isSupportedCMD(int code) {
        switch (code) {
            case 3:
            case 10:
            case 27:
                return true;
        }
        return false;
    }

    @Override
    public void onActionRun(Context context, long wakedMsgId, Bundle bundle, Object handler) {
        Logger.debug(TAG, strings[48]);

        ServiceHandler.getInstance(context)
            .runAction(bundle, (Handler) handler);
    }

    @Override
    public String getSdkVersion() {
        return strings[50];
    }

    @Override
    public IBinder getBinderByType(String type) {
        if (ServiceHandler.binder == null) {
            ServiceHandler.binder = new PushBinder();
        }
        return ServiceHandler.binder;
    }
}
