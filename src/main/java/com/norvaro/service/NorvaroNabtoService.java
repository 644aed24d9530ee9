/*
 * Opens, watches and closes a set of Nabto TCP tunnels to one remote device, and reports the
 * results as NabtoMessage events on the default EventBus. The static helpers queue intents that
 * onHandleIntent handles one at a time on the IntentService worker thread. Opening starts the API
 * and a session once per process, closes earlier tunnels, builds the host name, opens one tunnel
 * per port pair, and starts a one-second Timer whose task polls the tunnel states. All state is
 * static, so it is shared across service instances and between the worker thread and the timer
 * thread.
 */
package com.norvaro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvaro.message.NabtoMessage;
import com.nabto.api.NabtoAndroidAssetManager;
import com.nabto.api.NabtoApi;
import com.nabto.api.NabtoStatus;
import com.nabto.api.NabtoTunnelState;
import com.nabto.api.Session;
import com.nabto.api.Tunnel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NorvaroNabtoService extends IntentService {
    private static final String ACTION_OPEN_TUNNEL = "com.norvaro.service.action.TUNNEL.OPEN";
    private static final String ACTION_GET_LOCAL_DEVICES = "com.norvaro.service.action.TUNNEL.GET_LOCAL_DEVICES";
    private static final String ACTION_TUNNEL_CLOSE_ALL = "com.norvaro.service.action.TUNNEL.CLOSE.ALL";

    private static String TAG = "NorvaroNabtoService";

    /**
     * Paired by index with remotePort; the open loop and the timer both walk localPort.length
     * entries, so the two arrays must stay the same length.
     */
    private String[] localPort = {"8554", "8555", "8667", "8668", "18001", "18002", "18003"}; //本地端口
    private String[] remotePort = {"8554", "8555", "8667", "8668", "18001", "18002", "18003"};//远端端口
    /**
     * Passed as the remote host for every tunnel.
     */
    private String remoteHost = "127.0.0.1";

    /**
     * Static because IntentService instances stop once their queue is empty; the API and session
     * survive and are created only once per process.
     */
    private static boolean apiInit = false;
    private static NabtoApi nabtoApi;
    private static Session session;
    /**
     * Index-aligned with the port arrays; null when no tunnels are open, which the timer task
     * treats as nothing to watch.
     */
    private static Tunnel[] tunnel;
    /**
     * The last device ID requested. An open request with an empty ID reuses it, close-all clears
     * it, and every event carries it.
     */
    private static String nabtoId = "";
    private static String nabtoHost = "";
    private static String clientId = "";

    /**
     * Set to true only by the timer task, and only once every tunnel is connected.
     */
    private static boolean mTunnelConnected = false;
    private static String NORVARO_NABTO_NORMAL_DOMAIN = "normal-domain.example";
    private static String NORVARO_NABTO_TEST_DOMAIN = "test-domain.example";

    //设置参数的key
    private static final String PARAM_NABTO_DOMAIN = "com.norvaro.service.extra.NABTO_DOMAIN";
    private static final String PARAM_DEVICE_ID = "com.norvaro.service.extra.DEVICE_ID";

    /**
     * Polling phase: true from an open request until all tunnels connect or the first-phase limit
     * runs out; in this phase every tick checks the tunnels.
     */
    private static boolean isFirstConnectedCheck = false;
    /**
     * True after the first full connection; checks then happen every TIMEOUT_MAX_CONNECTED_CHECKED
     * ticks.
     */
    private static boolean isLaterConnectedCheck = false;
    /**
     * All three limits count timer ticks of one second each.
     */
    private static final int TIMEOUT_MAX_CONNECTED_CHECKED = 10; //10 seconds for connection check timeout.
    private static final int TIMEOUT_MAX_FAILED_CHECKED = 5; //5 seconds for tunnel open timeout.
    private static final int TIMEOUT_MAX_INIT_FAILED = 5; //5 seconds for tunnel open timeout.

    /**
     * At most one Timer is kept. initTimerConnecting cancels it before each open, which lets
     * openAllTunnels schedule a fresh one.
     */
    private static Timer timerConnecting = null;


    public NorvaroNabtoService() {
        super("NabtoManagerIntentService");
    }

    public static void norvaroNabtoOpenTunnel(Context context, String deviceID, boolean isDomainEnabled) {
        Intent intent = new Intent(context, NorvaroNabtoService.class);
        intent.setAction(ACTION_OPEN_TUNNEL);
        intent.putExtra(PARAM_DEVICE_ID, deviceID);
        // A device ID containing a dot is already a full host name and gets no domain. Otherwise
        // the flag picks the domain: "abc" with false becomes "abc.normal-domain.example" in
        // handleActionOpenTunnel.
        if (deviceID.contains(".")) //local domain name
        {
            intent.putExtra(PARAM_NABTO_DOMAIN, "");
        } else {
            if (isDomainEnabled) {
                intent.putExtra(PARAM_NABTO_DOMAIN, NORVARO_NABTO_TEST_DOMAIN);
            } else {
                intent.putExtra(PARAM_NABTO_DOMAIN, NORVARO_NABTO_NORMAL_DOMAIN);
            }
        }

        context.startService(intent);
    }

    public static void norvaroNabtoGetLocalDevices(Context context) {
        Intent intent = new Intent(context, NorvaroNabtoService.class);
        intent.setAction(ACTION_GET_LOCAL_DEVICES);

        context.startService(intent);
    }

    public static void norvaroNabtoCloseAllTunnels(Context context) {
        Intent intent = new Intent(context, NorvaroNabtoService.class);
        intent.setAction(ACTION_TUNNEL_CLOSE_ALL);

        context.startService(intent);
    }

    /**
     * The client ID is only stored and returned here, not used by this class.
     */
    public static void norvaroNabtoSetCurrentClientID(String Id) {
        clientId = Id;
    }

    public static String norvaroNabtoGetCurrentClientID() {
        return clientId;
    }

    public static String norvaroNabtoGetCurrentDevice() {
        return nabtoId;
    }

    public static boolean norvaroNabtoHasConnectedDevice() {
        return mTunnelConnected;
    }

    /**
     * Unlike initTimerConnecting, this leaves the phase flags unchanged.
     */
    private void resetAlltimeroutCount() {
        timeoutConnectedCheck = 0;
        timeoutConnectingCheck = 0;
        timeoutFirstFailCheck = 0;
    }

    /**
     * Must run before openAllTunnels, which schedules a timer only when none exists. Cancelling
     * the old timer keeps two tasks from polling the same static state.
     */
    private void initTimerConnecting() {
        if (timerConnecting != null) {
            Log.d(TAG, "initTimerConnecting: cancel timerConnecting");
            timerConnecting.cancel();
            timerConnecting = null;
        }
        isFirstConnectedCheck = true;
        isLaterConnectedCheck = false;
        timeoutConnectedCheck = 0;
        timeoutConnectingCheck = 0;
        timeoutFirstFailCheck = 0;
    }

    /**
     * Guarded by apiInit, so later calls reuse the existing API and session.
     */
    private void initNabto() {
        Log.d(TAG, "initNabto");
        if (!apiInit) {
            /**
             * Create API instance (and store the object reference).
             */
            nabtoApi = new NabtoApi(new NabtoAndroidAssetManager(this));

            /**
             * Start the API.
             */
            nabtoApi.startup();

            /**
             * Open a session to a Nabto network.
             */
            session = nabtoApi.openSession("guest", "foobar");

            apiInit = true;
        }
    }

    /**
     * Clears each entry and then the array, so a running timer task sees null and stops checking.
     */
    private void closeAllOpenedTunnel() {
        Log.d(TAG, "closeAllOpenedTunnel:" + tunnel);
        if (tunnel == null)
            return;

        for (int i = 0; i < tunnel.length; i++) {
            if (tunnel[i] != null) {
                String status = nabtoApi.tunnelInfo(tunnel[i]).getTunnelState().toString();
                Log.d(TAG, "before close tunnel status: " + status);
                NabtoStatus nstatus = nabtoApi.tunnelClose(tunnel[i]);
                Log.d(TAG, "after close tunnel status: " + nstatus);

                tunnel[i] = null;
            }
        }
        tunnel = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions the service does not know are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_OPEN_TUNNEL.equals(action)) {
                final String nabtoID = intent.getStringExtra(PARAM_DEVICE_ID);
                final String nabtoDomain = intent.getStringExtra(PARAM_NABTO_DOMAIN);
                handleActionOpenTunnel(nabtoID, nabtoDomain);
            } else if (ACTION_TUNNEL_CLOSE_ALL.equals(action)) {
                handleActionCloseAllTunnel();
            } else if (ACTION_GET_LOCAL_DEVICES.equals(action)) {
                handleActionGetLocalDevices();
            }
        }
    }

    /**
     * The event carries the device ID as given, not the full host name, along with the ordinal of
     * the state passed in.
     */
    private void notifyActionHandled(int notifyEvent, int state) {
        NabtoMessage mNabtoMessage = new NabtoMessage();
        mNabtoMessage.setEvent(notifyEvent);
        mNabtoMessage.setTunnelState(state);
        mNabtoMessage.setTunnelHost(nabtoId);
        EventBus.getDefault().post(mNabtoMessage);
    }

    private void handleActionOpenTunnel(String nabtoID, String nabtoDomain) {
        Log.d(TAG, "handleActionOpenTunnel");

        // Order matters: the API must exist, and the timer must be cleared before openAllTunnels
        // checks it.
        initNabto();
        initTimerConnecting();

        if (tunnel != null) {
            closeAllOpenedTunnel();
        }
        mTunnelConnected = false;
        // An empty ID keeps the previous device, so the same device can be reopened.
        if (!nabtoID.isEmpty()) {
            nabtoId = nabtoID;
        }

        // A kept ID that is already a full host name gets no domain either.
        if (!nabtoDomain.isEmpty() && !nabtoId.contains(".")) {
            // For example, "abc" with "test-domain.example" becomes "abc.test-domain.example".
            nabtoHost = nabtoId + "." + nabtoDomain;
        } else {
            // A dotted ID or an empty domain is used as the host unchanged.
            nabtoHost = nabtoId;
        }

        Log.d(TAG, "handleActionOpenTunnel nabtoHost:" + nabtoHost + " nabtoID:" + nabtoId);

        openAllTunnels();
    }

    /**
     * The timer is not cancelled here; its task stays idle while the tunnel array is null. Event 3
     * with CLOSED is posted even when nothing was open.
     */
    private void handleActionCloseAllTunnel() {
        if (tunnel != null) {
            closeAllOpenedTunnel();
        }
        mTunnelConnected = false;
        nabtoId = "";
        notifyActionHandled(3, NabtoTunnelState.CLOSED.ordinal());
    }

    /**
     * Runs every second on the Timer's own thread, separate from the service worker thread.
     */
    private class TimerTaskOpenTunnel extends TimerTask {

        @Override
        public void run() {
            boolean isTimeout = false;
            NabtoTunnelState tunnelState = NabtoTunnelState.CLOSED;
            int nConnected = 0;


            if (tunnel == null) {
                return;
            }

            // Counts ticks toward the next periodic check: every 10th tick after a full
            // connection, otherwise every 5th. The first phase also checks on every tick
            // regardless.
            if (isLaterConnectedCheck) {
                timeoutConnectedCheck++;
                if (timeoutConnectedCheck >= TIMEOUT_MAX_CONNECTED_CHECKED) { //after first connected, 10 seconds' re-check interval.
                    timeoutConnectedCheck = 0;
                    isTimeout = true;
                }
            } else {
                timeoutConnectingCheck++;
                if (timeoutConnectingCheck >= TIMEOUT_MAX_FAILED_CHECKED) {// 5 seconds' init connect check interval.
                    timeoutConnectingCheck = 0;
                    isTimeout = true;
                }
            }

            if (isFirstConnectedCheck || isTimeout) {
                for (int i = 0; i < localPort.length; i++) {
                    if (tunnel == null || tunnel[i] == null) {
                        continue;
                    }
                    // tunnelState ends up holding the state of the last tunnel checked, and that
                    // is the state sent in the events below.
                    tunnelState = nabtoApi.tunnelInfo(tunnel[i]).getTunnelState();
                    // These three states count as not connected; any other state counts as
                    // connected.
                    if (tunnelState.equals(NabtoTunnelState.CONNECTING) ||
                            tunnelState.equals(NabtoTunnelState.CLOSED) ||
                            tunnelState.equals(NabtoTunnelState.READY_FOR_RECONNECT)) {
                        continue;
                    }
                    nConnected++;
                }
                // A tunnel that failed to open stays null and is skipped, so it can never be
                // counted. For example, 6 of 7 open tunnels never reach this branch.
                if (nConnected == localPort.length) { //all connected to device.
                    isFirstConnectedCheck = false;
                    isLaterConnectedCheck = true;
                    resetAlltimeroutCount();
                    // Event 1 is posted only on the change from not connected to connected, not on
                    // every later check.
                    if (!mTunnelConnected) {
                        mTunnelConnected = true;
                        notifyActionHandled(1, tunnelState.ordinal());
                    }
                } else {
                    // While the later phase lasts, each failed check posts event 2 again, every 10
                    // seconds, until all tunnels recover and event 1 is posted.
                    if (isLaterConnectedCheck) { //after first connected
                        resetAlltimeroutCount();
                        Log.d(TAG, "timerTaskOpenTunnel: all tunnel closed! notify closed!");
                        mTunnelConnected = false;
                        notifyActionHandled(2, tunnelState.ordinal());
                    }
                    // Five failing first-phase ticks post event 2 with CLOSED. Afterwards both
                    // flags are false, so checks continue every 5 ticks with no event until all
                    // tunnels connect.
                    if (isFirstConnectedCheck) {
                        timeoutFirstFailCheck++;
                        if (timeoutFirstFailCheck >= TIMEOUT_MAX_INIT_FAILED) {
                            Log.d(TAG, "timerTaskOpenTunnel: the first tunnel connect timeout!");
                            isFirstConnectedCheck = false;
                            resetAlltimeroutCount();
                            mTunnelConnected = false;
                            notifyActionHandled(2, NabtoTunnelState.CLOSED.ordinal());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the timer task and the init methods; they are reset on every open and after each
     * phase change.
     */
    private static int timeoutConnectedCheck = 0;
    private static int timeoutConnectingCheck = 0;
    private static int timeoutFirstFailCheck = 0;

    private void openAllTunnels() {
        // A new array replaces the old one; any earlier tunnels were already closed in
        // handleActionOpenTunnel.
        tunnel = new Tunnel[localPort.length];
	    /*打开所有端口的tunnel*/
        for (int i = 0; i < localPort.length; i++) {
            tunnel[i] = nabtoApi.tunnelOpenTcp(Integer.parseInt(localPort[i]), nabtoHost, remoteHost,
                    Integer.parseInt(remotePort[i]), session);
            // A failed open leaves a null entry, which the timer skips.
            if (tunnel[i] == null) {
                Log.d(TAG, "Failed to open tunnel, port: " + localPort[i]);
            } else {
                Tunnel t = tunnel[i];
                String status = t.getStatus();
                Log.d(TAG, "Tunnel " + localPort[i] + " open status: " + status);
            }
        }

        if (timerConnecting == null) {
            timeoutFirstFailCheck = 0;
            TimerTaskOpenTunnel timerTaskOpenTunnel = new TimerTaskOpenTunnel();
            timerConnecting = new Timer();
            // Runs the first check at once and then once per second.
            timerConnecting.schedule(timerTaskOpenTunnel, 0, 1000);
        }
    }

    private void handleActionGetLocalDevices() {
        // Calls initNabto because discovery may be requested before any tunnel has been opened.
        initNabto();
        Collection<String> localDevices = nabtoApi.getLocalDevices();
        // Copies the result into an ArrayList for the event, which is posted with code 10.
        ArrayList<String> listDevices = new ArrayList<String>(localDevices);

        NabtoMessage mNabtoMessage = new NabtoMessage();
        mNabtoMessage.setEvent(10);
        mNabtoMessage.setDevices(listDevices);
        EventBus.getDefault().post(mNabtoMessage);
    }
}
