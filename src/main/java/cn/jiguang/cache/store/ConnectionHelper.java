/*
 * Finds a push server and keeps the device's session with it working: it asks for connection
 * details, opens a connection, registers the device and logs it in. discoverConnectionInfo sends a
 * fixed 128-byte UDP request to each host in the hosts table until one gives a reply that parses
 * to a valid ConnectionInfo. connectWithInfo then tries that info's main and backup endpoints
 * through initPushConnection, and falls back to connectAll (SRV lookup, fixed ports, then a stored
 * fallback). registerWithServer and uploadLogs build length-prefixed binary packets, exchange them
 * over the connected native handle and keep the results in SdkState, AppConstants and
 * ServiceWorker. The strings and hosts tables are built once in the static initializer and shared
 * by every method.
 */
package cn.jiguang.cache.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.api.utils.ProtocolUtil;
import cn.jiguang.core.AppConstants;
import cn.jiguang.service.boot.ActionType;
import cn.jiguang.service.boot.ConnectionInfo;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jiguang.service.boot.Throttle;
import cn.jiguang.cache.dns.DnsLookup;
import cn.jiguang.cache.dns.SrvRecord;
import cn.jiguang.cache.executor.ConnectionStats;
import cn.jiguang.executor.ServiceManager;
import cn.jiguang.executor.crypto.AesUtil;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.cache.proto.packet.LoginResponse;
import cn.jiguang.cache.proto.packet.RegisterResponse;
import cn.jiguang.cache.proto.packet.codec.MessageDispatcher;
import cn.jiguang.cache.proto.packet.codec.PacketEncoder;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.ErrorMessages;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;
import cn.jiguang.service.Protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper. Both connection entry points, discoverConnectionInfo (a synchronized method)
 * and the block inside connectWithInfo, lock on ConnectionHelper.class, so at most one discovery
 * or connect sequence runs at a time per class loader.
 */
public final class ConnectionHelper {

    /**
     * Ordered host table for UDP discovery: the map's insertion order is the order hosts are
     * probed. A value of true makes discoverConnectionInfo use InetAddress.getByName directly;
     * false or null sends the key through resolveHost, which waits at most 3 seconds.
     */
    private static final LinkedHashMap<String, Boolean> hosts;
    /**
     * 87 text entries filled by the static initializer and read by index throughout, for log tags
     * and messages, notification text, broadcast actions and bundle keys. Index 1 is the log tag
     * on every Log2 call here.
     */
    private static final String[] strings;

    /**
     * Fallback connect sequence. It first tries the targets of an SRV lookup. If that lookup
     * returns no records, it resolves one host and tries four fixed ports. If neither gives a
     * connection it tries the host and port stored in SdkState. It returns 0 on success and keeps
     * that endpoint as the last host, otherwise it returns the last nonzero code or -1.
     */
    private static int connectAll(Throttle throttle, long handle) {
        String address = null;
        int port = 0;
        int code = -1;

        try {
            // strings[8] is the name queried for SRV records. An exception here or later in the
            // try block skips straight to the stored fallback at the code != 0 check.
            List<SrvRecord> list = DnsLookup.lookup(strings[8]);
            if (list.size() > 0) {
                Iterator<SrvRecord> it = list.iterator();
                while (it.hasNext()) {
                    SrvRecord record = it.next();
                    // Records with an empty target are skipped without any attempt, so code can
                    // stay -1 even when records exist.
                    if (!TextUtils.isEmpty(record.getTarget().toString())) {
                        InetAddress inetAddress;
                        try {
                            inetAddress = resolveHost(record.getTarget().toString());
                        } catch (Exception e) {
                            // A failed resolution of one record becomes null, so the loop moves on
                            // to the next record instead of leaving the whole SRV pass.
                            inetAddress = null;
                        }

                        if (inetAddress != null) {
                            address = inetAddress.getHostAddress();
                            port = record.getPort();
                            Log2.debug(strings[1], strings[9] + address + strings[4] + port);
                            // An attempt is made only with a non-empty address and a nonzero port;
                            // otherwise code keeps its previous value.
                            if (!StringChecker.isEmpty(address) && port != 0) {
                                code = initPushConnection(throttle, handle, address, port);
                                // On the first success, address and port still hold the working
                                // endpoint, and setLastHost/setLastPort save them at the end.
                                if (code == 0)
                                    break;
                            }
                        }
                    }
                }
            } else {
                // With no SRV records, a single host from strings[7] is resolved. A null or empty
                // result returns -1 straight away and skips the stored fallback at the end.
                InetAddress inetAddress = resolveHost(strings[7]);
                if (inetAddress == null) {
                    return -1;
                }

                String host = inetAddress.getHostAddress();
                if (TextUtils.isEmpty(host)) {
                    return -1;
                }

                address = host;
                // The ports are tried in array order. After the loop, code is the result of the
                // successful port or of the last one tried.
                int[] ports = new int[]{3000, 7000, 7002, 7003};
                for (int i = 0; i < 4; i += 1) {
                    port = ports[i];
                    Log2.debug(strings[1], strings[5] + host + strings[4] + port);
                    code = initPushConnection(throttle, handle, host, port);
                    if (code == 0)
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception is only logged. Control falls through so the stored fallback below
            // still gets a chance.
            Log2.verbose(strings[1], strings[10]);
        }

        if (code != 0) {
            // The fallback endpoint comes from SdkState. It is tried only when every earlier
            // attempt failed.
            address = SdkState.getFallbackHost();
            port = SdkState.getFallbackPort();
            Log2.debug(strings[1], strings[2] + address + strings[4] + port);
            // With no usable fallback the method returns -1 and saves nothing, so the previously
            // saved last host is kept.
            if (StringChecker.isEmpty(address) || port == 0) {
                Log2.debug(strings[1], strings[3]);
                return -1;
            }

            code = initPushConnection(throttle, handle, address, port);
        }

        if (code == 0) {
            // The saved pair is what connectWithInfo tries first when it is called with null info.
            SdkState.setLastHost(address);
            SdkState.setLastPort(port);
            Log2.infoAlways(strings[1], strings[6] + address + strings[4] + port);
        }

        return code;
    }

    /**
     * Single connect attempt. If the throttle reports stopped, it returns -991 without calling the
     * native layer; otherwise it returns Protocol.InitPush's result, where 0 means connected. -991
     * is also the value registerWithServer checks on its send.
     */
    private static int initPushConnection(Throttle throttle, long handle, String host, int port) {
        int ret = -1;
        if (throttle.isStopped()) {
            Log2.warn(strings[1], strings[85]);
            ret = -991;
        } else {
            ret = Protocol.InitPush(handle, host, port);
            if (ret != 0) {
                // A failure that happens while the throttle has been stopped is logged at trace
                // level, since the stop is the likely cause. Other failures log at debug level.
                if (throttle.isStopped())
                    Log2.trace(strings[1], strings[84] + ret);
                else
                    Log2.debug(strings[1], strings[84] + ret);
            }
        }
        return ret;
    }

    /**
     * Returns server connection info, either from the cached server info or by asking each host
     * over UDP in turn. It returns null when every host fails, when the cached info does not
     * parse, or when any exception escapes the probe loop.
     */
    public static synchronized ConnectionInfo discoverConnectionInfo(Context context) {
        // The cache is used only when the network type matches the stored one and the cached info
        // has not expired. Otherwise a fresh UDP round runs.
        if (!SdkState.hasNetworkChanged(DeviceUtils.getNetworkType(context)) && !SdkState.isServerInfoExpired()) {
            Log2.info(strings[1], strings[65]);
            return parseConnectionInfo(SdkState.getCachedServerInfo());
        }

        ConnectionInfo connectionInfo = null;
        DatagramSocket datagramSocket = null;
        String serverIp = "";

        try {
            // One socket is opened and used for every host. The finally block closes it on every
            // exit path.
            datagramSocket = new DatagramSocket();
            // The request is built once and sent unchanged to each host.
            byte[] sendBuffer = buildRegisterPacket(context, AppConstants.appKey, SdkState.getUid());
            Iterator<Map.Entry<String, Boolean>> iterator = hosts.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();

                DatagramPacket packet;
                String serverMap;
                serverIp = entry.getKey();
                InetAddress inetAddress;

                Log2.debug(strings[1], strings[66] + serverIp + strings[63]);
                Boolean isAddress = entry.getValue();
                // A null Boolean counts as false, so the key is resolved through resolveHost with
                // its time limit.
                if (isAddress != null && isAddress)
                    inetAddress = InetAddress.getByName(serverIp);
                else
                    inetAddress = resolveHost(serverIp);

                // An unresolvable host is only logged. The loop continues with the next entry.
                if (inetAddress == null) {
                    Log2.debug(strings[1], strings[68] + serverIp,
                            new Exception(strings[59] + serverIp));
                } else {
                    // The first 128 bytes of the request are sent, which is the full buffer
                    // buildRegisterPacket returns, to UDP port 19000 of that host.
                    packet = new DatagramPacket(sendBuffer, 128, inetAddress, 19000);
                    try {
                        byte[] recvBuffer;
                        // Each send and receive waits at most 6000 ms. A timeout is a
                        // SocketTimeoutException, which the IOException catch turns into a move to
                        // the next host.
                        datagramSocket.setSoTimeout(6000);
                        datagramSocket.send(packet);
                        byte[] buffer = new byte[1024];
                        DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
                        Log2.debug(strings[1], strings[67]);
                        datagramSocket.receive(recvPacket);
                        // Only the bytes actually received are copied, so the string does not
                        // include the unused tail of the 1024-byte buffer. Decoding uses the
                        // platform default charset.
                        recvBuffer = new byte[recvPacket.getLength()];
                        System.arraycopy(recvPacket.getData(), 0, recvBuffer, 0, recvPacket.getLength());
                        serverMap = new String(recvBuffer);
                        Log2.info(strings[1], strings[61] + serverMap);
                    } catch (IOException e) {
                        Log2.debug(strings[1], strings[60] + serverIp, e);
                        continue;
                    }

                    // A reply that does not parse to a valid ConnectionInfo is logged and the next
                    // host is tried. A valid one ends the loop.
                    connectionInfo = parseConnectionInfo(serverMap);
                    if (connectionInfo != null) {
                        Log2.infoAlways(strings[1], strings[62] + serverIp);
                        // The update mark is set only after a successful parse, so the expiry
                        // check in the cache test starts counting from here.
                        SdkState.markServerInfoUpdated();
                        break;
                    }
                    else
                        Log2.warnAlways(strings[1], strings[60] + serverIp);
                }
            }
        } catch (AssertionError e) {
            Log2.debug(strings[1], strings[68] + serverIp, e);
            return null;
        } catch (Exception e) {
            Log2.debug(strings[1], strings[68] + serverIp, e);
            return null;
        } finally {
            if (datagramSocket != null) {
                try {
                    datagramSocket.close();
                } catch (AssertionError e) {
                    Log2.error(strings[1], strings[64] + e.toString());
                }
            }
        }
        // Null when every host failed to resolve, answer or give a valid reply.
        return connectionInfo;
    }

    /**
     * Parses the main endpoint and then the backup lists from the same text into a new
     * ConnectionInfo. It returns null when isInvalid reports true or when parsing throws.
     */
    private static ConnectionInfo parseConnectionInfo(String serverMap) {
        ConnectionInfo info;
        try {
            info = new ConnectionInfo();
            info.parseMain(serverMap);
            info.parseBackups(serverMap);
            if (info.isInvalid()) {
                info = null;
            }
        } catch (Exception e) {
            Log2.debug(strings[1], strings[0], e);
            return null;
        }
        return info;
    }

    /**
     * Reacts to a server result code. 1006, 1005 and 1009 show a notification and clear the stored
     * registration, so the next start registers again. 1008 and 10001 only show a notification,
     * and 1007 and any other code are only logged. showLog adds an always-on error log and the
     * ErrorMessages text for the code.
     */
    public static void handleErrorCode(Context context, int code, boolean showLog) {
        if (showLog) {
            Log2.errorAlways(strings[1], strings[31] + code);
            String message = ErrorMessages.forCode(code);
            if (!TextUtils.isEmpty(message)) {
                Log2.warnAlways(strings[1], strings[33] + message);
            }
        }
        // For example, code 1005 builds its notification from the app label and the app key, then
        // calls resetState. Code 1008 shows its text but keeps the registration.
        if (1006 == code) {
            DeviceUtils.showNotification(context, strings[37] + AppConstants.appLabel + strings[36], -1);
            resetState();
        } else if (1007 == code) {
            Log2.info(strings[1], strings[28]);
        } else if (1005 == code) {
            DeviceUtils.showNotification(context, strings[37] + AppConstants.appLabel + strings[32] + AppConstants.appKey + strings[34], -1);
            resetState();
        } else if (1009 == code) {
            DeviceUtils.showNotification(context, strings[27] + AppConstants.appKey + strings[35], -1);
            resetState();
        } else if (1008 == code) {
            DeviceUtils.showNotification(context, strings[27] + AppConstants.appKey + strings[30], -1);
        } else if (10001 == code) {
            DeviceUtils.showNotification(context, strings[29], -1);
        } else {
            Log2.info(strings[1], strings[26] + code);
        }
    }

    /**
     * Saves a new action type and broadcasts the change. When the type equals the stored one,
     * nothing is written or sent. The bundle's boolean is true only when the type's enum name
     * equals strings[71].
     */
    public static void changeSdkState(Context context, ActionType actionType) {
        Log2.debug(strings[1], strings[73]);
        if (actionType == SdkState.getActionType(context)) {
            Log2.trace(strings[1], strings[75] + actionType);
            return;
        }
        SdkState.setActionType(context, actionType);
        Bundle bundle = new Bundle();
        bundle.putBoolean(strings[72], actionType.name().equals(strings[71]));
        DeviceUtils.sendActionBroadcast(context, strings[74], bundle);
    }

    /**
     * Replaces any data the message already had with a bundle holding one long under strings[86].
     * sendToTarget needs the message to have a target Handler.
     */
    public static void sendMessageWithValue(Message message, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(strings[86], value);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Thin delegate, so callers can check whether the SDK is active without touching SdkState.
     */
    public static boolean isSdkActive() {
        return SdkState.isActive();
    }

    /**
     * Registers the device over an already connected native handle. It builds a binary request,
     * encodes it, sends it and waits for a reply. When the reply is a RegisterResponse with code
     * 0, it stores the returned identity in SdkState, AppConstants and device storage and
     * broadcasts the registration id. Every other outcome returns false, and server error codes go
     * through handleErrorCode.
     */
    public static boolean registerWithServer(Context context, long handle) {
        byte[] recvBuffer = new byte[128];
        String deviceInfo = ServiceManager.getInstance().getDeviceInfo();
        String appInfo = ServiceManager.getInstance().getAppInfo();
        String sdkInfo = ServiceManager.getInstance().getSdkInfo();
        String extraInfo = ServiceManager.getInstance().getExtraInfo();
        short registerFlag = SdkStateManager.getInstance().buildFlagsFull();
        Log2.verbose(strings[1], strings[22] + deviceInfo + strings[18] + appInfo + strings[23] + sdkInfo + strings[25] + extraInfo + strings[19] + registerFlag);
        long requestId = SdkState.getRequestId();
        // The seed is given to AesUtil before PacketEncoder.encode runs. It is also written into
        // the header, so the packet carries the same seed the encoder was set up with.
        int seed = Math.abs(new SecureRandom().nextInt());
        AesUtil.setSeed(seed);
        // Buffer capacity is 20480 bytes. The fields that follow must keep this order, since the
        // header fields are placed one after another.
        OutputDataUtil outputDataUtil = new OutputDataUtil(20480);
        // The U16 at offset 0 is a placeholder for the total length and is filled in after the
        // body is written. Then come command 13, version 0, the request id, the seed and a zero
        // U64.
        outputDataUtil.writeU16(0);
        outputDataUtil.writeU8(13);
        outputDataUtil.writeU8(0);
        outputDataUtil.writeU64(requestId);
        outputDataUtil.writeU32(seed);
        outputDataUtil.writeU64(0);
        // Each info string is written with a length prefix, as bytes in the platform default
        // charset.
        outputDataUtil.writeByteArrayincludeLength(deviceInfo.getBytes());
        outputDataUtil.writeByteArrayincludeLength(appInfo.getBytes());
        outputDataUtil.writeByteArrayincludeLength(sdkInfo.getBytes());
        outputDataUtil.writeU8(0);
        outputDataUtil.writeByteArrayincludeLength(extraInfo.getBytes());
        SdkStateManager.getInstance().nextSequence();
        outputDataUtil.writeU8(registerFlag);
        // Writes the final write position into the U16 at offset 0, so the length field covers the
        // whole packet, header included.
        outputDataUtil.writeU16At(outputDataUtil.current(), 0);
        // Encoding mode 0. A null result stops registration before anything is sent.
        byte[] encoded = PacketEncoder.encode(outputDataUtil.toByteArray(), 0);
        if (encoded == null) {
            return false;
        }
        // Only -991, the value initPushConnection uses for a stopped throttle, ends registration
        // here. Any other send result goes on to the receive.
        if (Protocol.SendData(handle, encoded, 0) == -991) {
            return false;
        }
        // The reply must fit in the 128-byte buffer. Zero or a negative count is logged with its
        // value and counts as failure.
        int received = Protocol.RecvPush(handle, recvBuffer, 30);
        if (received <= 0) {
            Log2.errorAlways(strings[1], strings[16] + received);
            return false;
        }
        JResponse response = MessageDispatcher.parseResponse(recvBuffer);
        if (response == null) {
            Log2.error(strings[1], strings[20]);
            return false;
        }
        Log2.verbose(strings[1], response.toString());
        // Command 0 is handled as a register reply, and the cast relies on the dispatcher
        // returning a RegisterResponse for it.
        if (response.getCommand() == 0) {
            RegisterResponse registerResponse = (RegisterResponse) response;
            int code = registerResponse.code;
            // The result code is stored and passed to ServiceWorker before the success check, so
            // failure codes are recorded too.
            SdkState.setRegisterCode(context, code);
            ServiceWorker.getInstance().setFlags(code);
            if (code == 0) {
                long juid = registerResponse.getJuid();
                String token = registerResponse.getToken();
                String registrationId = registerResponse.getRegistrationId();
                String deviceId = registerResponse.getDeviceId();
                Log2.infoAlways(strings[1], strings[24] + juid + strings[17] + registrationId + strings[15] + deviceId);
                Log2.trace(strings[1], strings[14] + token);
                // A missing registration id or a zero juid is only logged. The values are still
                // saved and the method still returns true.
                if (StringChecker.isEmpty(registrationId) || 0 == juid) {
                    Log2.errorAlways(strings[1], strings[11]);
                }
                DeviceUtils.saveDeviceId(context, deviceId);
                SdkState.saveRegistration(juid, token, registrationId, deviceId, AppConstants.appKey);
                AppConstants.juid = juid;
                AppConstants.token = token;
                // Registration id is broadcast under action strings[21] with extra key strings[12]
                // only after it has been saved and copied into AppConstants.
                DeviceUtils.sendBroadcastWithExtra(context, strings[21], strings[12], registrationId);
                return true;
            }
            // Nonzero codes are logged and handled here, for example clearing the registration for
            // 1005, and the method returns false.
            handleErrorCode(context, code, true);
            return false;
        }
        // A parsed reply with any command other than 0 counts as failure.
        Log2.error(strings[1], strings[13]);
        return false;
    }

    /**
     * Opens the push connection. With info, it tries the main endpoint, then the backups in list
     * order, then connectAll. With null info, it tries the last saved endpoint, then connectAll.
     * Returns true when any attempt returns 0.
     */
    public static boolean connectWithInfo(Throttle throttle, long handle, ConnectionInfo connectionInfo) {
        boolean connected = true;
        synchronized (ConnectionHelper.class) {
            String host;
            int port;
            int code;
            if (connectionInfo != null) {
                host = connectionInfo.getHost();
                port = connectionInfo.getPort();
                Log2.debug(strings[1], strings[78] + host + strings[4] + port);
                // A null host or zero port skips the main attempt but still lets the backups run.
                if (host == null || port == 0) {
                    code = -1;
                    Log2.warnAlways(strings[1], strings[81]);
                } else {
                    code = initPushConnection(throttle, handle, host, port);
                }
                if (code != 0) {
                    int i = 0;
                    Iterator<String> it = connectionInfo.getBackupHosts().iterator();
                    while (it.hasNext()) {
                        String backupHost = it.next();
                        // The i-th backup host is paired with the i-th entry of the backup port
                        // list, so the two lists are read in step.
                        port = connectionInfo.getBackupPorts().get(i);
                        Log2.debug(strings[1], strings[77] + backupHost + strings[4] + port + strings[80] + i);
                        code = initPushConnection(throttle, handle, backupHost, port);
                        if (code == 0) {
                            // port already holds this backup's port, so the saved host and port
                            // below belong together.
                            host = backupHost;
                            break;
                        }
                        i += 1;
                    }
                }
                if (code == 0) {
                    SdkState.setLastHost(host);
                    SdkState.setLastPort(port);
                    Log2.infoAlways(strings[1], strings[6] + host + strings[4] + port);
                } else {
                    if (code != 0) {
                        // connectAll saves its own successful endpoint, so nothing more is saved
                        // on this branch.
                        code = connectAll(throttle, handle);
                    }
                    if (code != 0) {
                        Log2.warnAlways(strings[1], strings[79]);
                        connected = false;
                    }
                }
            } else {
                // A null last host skips the retry. A successful retry returns straight away,
                // since that endpoint is already the saved one.
                host = SdkState.getLastHost();
                port = SdkState.getLastPort();
                if (host != null) {
                    Log2.debug(strings[1], strings[82] + host + strings[4] + port);
                    if (initPushConnection(throttle, handle, host, port) == 0) {
                        return true;
                    }
                }
                // If connectAll fails as well, false is returned and the saved endpoint is left as
                // it was.
                code = connectAll(throttle, handle);
                if (code != 0) {
                    connected = false;
                }
            }
        }
        return connected;
    }

    /**
     * Builds the fixed 128-byte UDP discovery request. Offset 0 holds two zero bytes, 2 the device
     * string, 34 the operator code, 38 the uid, 42 the app key, 92 strings[70], and 102 a zero
     * int. The widths of the string fields depend on ProtocolUtil.fillStringData.
     */
    private static byte[] buildRegisterPacket(Context context, String appKey, long uid) {
        String deviceKey = DeviceUtils.getOrCreateDeviceId(context);
        // strings[69] names the system service, which is cast to TelephonyManager. If that lookup
        // returns null, the call below throws inside the try and the operator becomes an empty
        // string.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(strings[69]);
        String networkOperator;
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            networkOperator = "";
        }
        // The device string is the message status from SdkStateManager followed by the device id,
        // which is created if missing.
        String deviceString = SdkStateManager.getInstance().getMessageStatus() + deviceKey;
        int operatorCode;
        try {
            // A numeric operator string such as 46000 becomes 46000. An empty or non-numeric one
            // falls back to 0.
            operatorCode = Integer.parseInt(networkOperator);
        } catch (Exception e) {
            operatorCode = 0;
        }
        byte[] packet = new byte[128];
        System.arraycopy(new byte[2], 0, packet, 0, 2);
        ProtocolUtil.fillStringData(packet, deviceString, 2);
        ProtocolUtil.fillIntData(packet, operatorCode, 34);
        // Masking with Integer.MAX_VALUE keeps the low 31 bits, so the written int is never
        // negative. For example, 0x100000005L becomes 5.
        ProtocolUtil.fillIntData(packet, (int) (uid & Integer.MAX_VALUE), 38);
        // Keys longer than 50 characters are cut to their first 49. For example, a 60-character
        // key keeps 49 and a 50-character key is kept whole.
        if (appKey.length() > 50) {
            appKey = appKey.substring(0, 49);
        }
        ProtocolUtil.fillStringData(packet, appKey, 42);
        ProtocolUtil.fillStringData(packet, strings[70], 92);
        ProtocolUtil.fillIntData(packet, 0, 102);
        return packet;
    }


    /**
     * Logs the registered device in over the connected handle. It builds a command 16 packet with
     * uid, token, the JPUSH, JANALYTICS and JSHARE versions, the client version and a sequence
     * number, sends it with Protocol.LogPush and reads a LoginResponse. It returns 0 on success,
     * the server's code for most rejections, LogPush's own result on transport failure, and -1
     * when the packet could not be encoded, the reply did not parse, or the code was 10000.
     */
    public static int uploadLogs(Context context, long handle) {
        byte[] recvBuffer = new byte[128];
        long uid = SdkState.getUid();
        String token = StringChecker.toSafeString(SdkState.getToken());
        String clientVersion = SdkState.getClientVersion();
        // SdkUtil.init runs before each version lookup. A missing version name becomes 0 rather
        // than being parsed.
        SdkUtil.init();
        String pushVersionName = SdkUtil.getSdkVersion(SdkType.JPUSH.name(), "");
        int pushVersion;
        if (!TextUtils.isEmpty(pushVersionName)) {
            pushVersion = DeviceUtils.parseVersionCode(pushVersionName);
        } else {
            pushVersion = 0;
        }
        SdkUtil.init();
        String analyticsVersionName = SdkUtil.getSdkVersion(SdkType.JANALYTICS.name(), "");
        int analyticsVersion;
        if (!TextUtils.isEmpty(analyticsVersionName)) {
            analyticsVersion = DeviceUtils.parseVersionCode(analyticsVersionName);
        } else {
            analyticsVersion = 0;
        }
        SdkUtil.init();
        String shareVersionName = SdkUtil.getSdkVersion(SdkType.JSHARE.name(), "");
        int shareVersion;
        if (!TextUtils.isEmpty(shareVersionName)) {
            shareVersion = DeviceUtils.parseVersionCode(shareVersionName);
        } else {
            shareVersion = 0;
        }
        byte statusFlag = ServiceManager.getInstance().getStatusFlag(context);
        Log2.infoAlways(strings[1], strings[48] + uid + strings[51] + clientVersion + strings[57] + pushVersion + strings[41] + analyticsVersion + strings[52] + shareVersion + strings[53] + statusFlag);
        // Start time for the latency that ConnectionStats.record receives.
        long startTime = System.currentTimeMillis();
        // This sequence number is logged and written into the packet, and it also advances the
        // shared counter that registerWithServer moves.
        short sequence = SdkStateManager.getInstance().nextSequence();
        Log2.verbose(strings[1], strings[50] + uid + strings[49] + sequence);
        long requestId = SdkState.getRequestId();
        OutputDataUtil outputDataUtil = new OutputDataUtil(20480);
        // Layout: a U16 length placeholder, command 16, version 1, request id, a zero U32, uid,
        // bytes 97 and 0, a zero U16, token, three U32 versions, client version, a zero byte, the
        // sequence and the status flag. The length is patched in at offset 0 afterwards.
        outputDataUtil.writeU16(0);
        outputDataUtil.writeU8(16);
        outputDataUtil.writeU8(1);
        outputDataUtil.writeU64(requestId);
        outputDataUtil.writeU32(0);
        outputDataUtil.writeU64(uid);
        outputDataUtil.writeU8(97);
        outputDataUtil.writeU8(0);
        outputDataUtil.writeU16(0);
        outputDataUtil.writeByteArrayincludeLength(token.getBytes());
        outputDataUtil.writeU32(pushVersion);
        outputDataUtil.writeU32(analyticsVersion);
        outputDataUtil.writeU32(shareVersion);
        outputDataUtil.writeByteArrayincludeLength(clientVersion.getBytes());
        outputDataUtil.writeU8(0);
        outputDataUtil.writeU8(sequence);
        outputDataUtil.writeU8(statusFlag);
        outputDataUtil.writeU16At(outputDataUtil.current(), 0);
        // Encoding mode 1, where registerWithServer uses 0. A null or empty result skips the send
        // and stats and returns -1.
        byte[] encoded = PacketEncoder.encode(outputDataUtil.toByteArray(), 1);
        int result = -1;
        if (encoded != null && encoded.length > 0) {
            int retry;
            // LogPush both sends and fills recvBuffer, and endTime is taken right after it, so the
            // recorded latency covers the whole exchange.
            int pushResult = Protocol.LogPush(handle, recvBuffer, encoded, 0);
            long endTime = System.currentTimeMillis();
            // Both 0 and 9999 mean a reply is there to parse. Any other value is a transport
            // failure, handled in the else branch.
            if (pushResult == 0 || pushResult == 9999) {
                LoginResponse loginResponse;
                JResponse response = MessageDispatcher.parseResponse(recvBuffer);
                if (response instanceof LoginResponse) {
                    loginResponse = (LoginResponse) response;
                } else {
                    loginResponse = null;
                }
                // A reply that is not a LoginResponse is recorded with the raw LogPush result and
                // retry flag 1, then -1 is returned.
                if (loginResponse == null) {
                    Log2.warnAlways(strings[1], strings[55] + pushResult + strings[56]);
                    ConnectionStats.record(context, pushResult, endTime - startTime, 1);
                    return -1;
                }
                Log2.verbose(strings[1], loginResponse.toString());
                int code = loginResponse.code;
                // The code goes to ServiceWorker.setMode before the branch, so every server code
                // reaches it.
                ServiceWorker.getInstance().setMode(code);
                if (code == 0) {
                    int sid = loginResponse.getSid();
                    // The server time is multiplied by 1000 before it is stored. For example,
                    // 1700000000 becomes 1700000000000.
                    long serverTime = ((long) loginResponse.getServerTime()) * 1000;
                    SdkState.setSid(sid);
                    SdkState.setServerTime(serverTime);
                    Log2.infoAlways(strings[1], strings[43] + sid + strings[38] + serverTime);
                    Log2.debug(strings[1], strings[42]);
                    // The broadcast JSON pairs the server time with the local clock read just now,
                    // so a receiver can work out the offset. A JSONException only skips the
                    // broadcast; login still succeeds.
                    try {
                        Bundle bundle = new Bundle();
                        JSONObject timeJson = new JSONObject();
                        timeJson.put(strings[44], serverTime);
                        timeJson.put(strings[40], System.currentTimeMillis());
                        bundle.putString(strings[54], timeJson.toString());
                        DeviceUtils.sendActionBroadcast(context, strings[47], bundle);
                    } catch (JSONException e) {
                        Log2.warn(strings[1], strings[45] + e.getMessage());
                    }
                    retry = 0;
                    result = code;
                } else if (code == 10000) {
                    Log2.warnAlways(strings[1], strings[46] + code);
                    retry = 1;
                } else {
                    Log2.warnAlways(strings[1], strings[39] + ErrorMessages.forCode(code));
                    result = code;
                    retry = 0;
                }
            } else {
                Log2.warnAlways(strings[1], strings[55] + pushResult);
                result = pushResult;
                retry = 1;
            }
            // Every exchange that reaches this point is recorded once, with its result, the
            // elapsed milliseconds and the retry flag.
            ConnectionStats.record(context, result, endTime - startTime, retry);
        }
        return result;
    }

    /**
     * Resolves a host on a separate DnsResolveThread and waits at most 3000 ms for it, so a slow
     * lookup cannot hold a caller longer than that. It returns whatever getAddress reports when
     * the wait ends, or null if the wait is interrupted or anything throws.
     */
    private static InetAddress resolveHost(String host) {
        DnsResolveThread resolveThread = new DnsResolveThread(host);
        try {
            resolveThread.start();
            resolveThread.join(3000);
            return resolveThread.getAddress();
        } catch (InterruptedException e) {
            Log2.error(strings[1], strings[76]);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 注册后有待办更新时, 由 Throttle 安排定时器 */
    private static volatile boolean pendingUpdate;

    /**
     * Reads the volatile flag, so a change made on another thread is seen without any locking.
     */
    public static boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    /**
     * Clears the flag. Being volatile, the cleared value is visible to other threads' next read.
     */
    public static void clearPendingUpdate() {
        pendingUpdate = false;
    }

    /**
     * Logs, then clears the stored connection state in SdkState.
     */
    public static void stopConnection() {
        Log2.verbose(strings[1], strings[83]);
        SdkState.clearConnection();
    }

    /**
     * Clears the stored registration, so the next start must register again. handleErrorCode calls
     * it for codes 1005, 1006 and 1009.
     */
    private static void resetState() {
        Log2.verbose(strings[1], strings[58]);
        SdkState.clearRegistration();
    }

    static {
        // A small state machine fills the 87-entry array and then the host map. step picks the
        // next slot, hostIndex counts host entries, and flag is the value stored with the first
        // three hosts.
        String[] decoded = new String[87];
        int hostIndex = -1;
        Boolean flag = false;
        String str = "";
        int step = -1;
        int slot = 0;
        LinkedHashMap<String, Boolean> hostMap = null;

        outer:
        while (true) {
            // Each pass turns the current string into chars. A string of length 0 or 1 starts in
            // transform mode at once; a longer one first reaches the decode = 1 line at the bottom
            // of the loop.
            char[] chars = str.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decode = length <= 1 ? 1 : 0;

            while (true) {
                if (decode != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = keyIndex % 5;
                        // Each char is XORed with one of five key values, chosen by its position
                        // mod 5, so the key repeats every five characters.
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 13 : 30 : 8 : 123 : 104));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    decode = 0;
                    continue;
                }
                if (length <= pos) {
                    // Once every char has been transformed, the result is interned and stored into
                    // the slot chosen by the switch.
                    String value = new String(chars).intern();

                    // The first pass has step -1 and lands in default, which fills slot 0 and sets
                    // step 0 and slot 1. After that, each case stores into the current slot and
                    // moves to the next one, so case 84 fills slot 85.
                    switch (step) {
                        case 0:
                            decoded[slot] = value;
                            str = "";
                            slot = 2;
                            step = 1;
                            break;
                        case 1:
                            decoded[slot] = value;
                            str = "";
                            slot = 3;
                            step = 2;
                            break;
                        case 2:
                            decoded[slot] = value;
                            str = "";
                            step = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            str = "";
                            step = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            str = "";
                            slot = 6;
                            step = 5;
                            break;
                        case 5:
                            decoded[slot] = value;
                            str = "";
                            step = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = value;
                            str = "";
                            slot = 8;
                            step = 7;
                            break;
                        case 7:
                            decoded[slot] = value;
                            str = "";
                            step = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = value;
                            str = "";
                            step = 9;
                            slot = 10;
                            break;
                        case 9:
                            decoded[slot] = value;
                            str = "";
                            step = 10;
                            slot = 11;
                            break;
                        case 10:
                            decoded[slot] = value;
                            str = "";
                            step = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            str = "";
                            slot = 13;
                            step = 12;
                            break;
                        case 12:
                            decoded[slot] = value;
                            str = "";
                            step = 13;
                            slot = 14;
                            break;
                        case 13:
                            decoded[slot] = value;
                            str = "";
                            step = 14;
                            slot = 15;
                            break;
                        case 14:
                            decoded[slot] = value;
                            str = "";
                            step = 15;
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            str = "";
                            step = 16;
                            slot = 17;
                            break;
                        case 16:
                            decoded[slot] = value;
                            str = "";
                            step = 17;
                            slot = 18;
                            break;
                        case 17:
                            decoded[slot] = value;
                            str = "";
                            step = 18;
                            slot = 19;
                            break;
                        case 18:
                            decoded[slot] = value;
                            str = "";
                            step = 19;
                            slot = 20;
                            break;
                        case 19:
                            decoded[slot] = value;
                            str = "";
                            step = 20;
                            slot = 21;
                            break;
                        case 20:
                            decoded[slot] = value;
                            str = "";
                            step = 21;
                            slot = 22;
                            break;
                        case 21:
                            decoded[slot] = value;
                            str = "";
                            slot = 23;
                            step = 22;
                            break;
                        case 22:
                            decoded[slot] = value;
                            str = "";
                            slot = 24;
                            step = 23;
                            break;
                        case 23:
                            decoded[slot] = value;
                            str = "";
                            slot = 25;
                            step = 24;
                            break;
                        case 24:
                            decoded[slot] = value;
                            str = "";
                            slot = 26;
                            step = 25;
                            break;
                        case 25:
                            decoded[slot] = value;
                            str = "";
                            step = 26;
                            slot = 27;
                            break;
                        case 26:
                            decoded[slot] = value;
                            str = "";
                            slot = 28;
                            step = 27;
                            break;
                        case 27:
                            decoded[slot] = value;
                            str = "";
                            step = 28;
                            slot = 29;
                            break;
                        case 28:
                            decoded[slot] = value;
                            str = "";
                            step = 29;
                            slot = 30;
                            break;
                        case 29:
                            decoded[slot] = value;
                            str = "";
                            slot = 31;
                            step = 30;
                            break;
                        case 30:
                            decoded[slot] = value;
                            str = "";
                            slot = 32;
                            step = 31;
                            break;
                        case 31:
                            decoded[slot] = value;
                            str = "";
                            step = 32;
                            slot = 33;
                            break;
                        case 32:
                            decoded[slot] = value;
                            str = "";
                            step = 33;
                            slot = 34;
                            break;
                        case 33:
                            decoded[slot] = value;
                            str = "";
                            step = 34;
                            slot = 35;
                            break;
                        case 34:
                            decoded[slot] = value;
                            str = "";
                            slot = 36;
                            step = 35;
                            break;
                        case 35:
                            decoded[slot] = value;
                            str = "";
                            slot = 37;
                            step = 36;
                            break;
                        case 36:
                            decoded[slot] = value;
                            str = "";
                            slot = 38;
                            step = 37;
                            break;
                        case 37:
                            decoded[slot] = value;
                            str = "";
                            step = 38;
                            slot = 39;
                            break;
                        case 38:
                            decoded[slot] = value;
                            str = "";
                            step = 39;
                            slot = 40;
                            break;
                        case 39:
                            decoded[slot] = value;
                            str = "";
                            slot = 41;
                            step = 40;
                            break;
                        case 40:
                            decoded[slot] = value;
                            str = "";
                            step = 41;
                            slot = 42;
                            break;
                        case 41:
                            decoded[slot] = value;
                            str = "";
                            step = 42;
                            slot = 43;
                            break;
                        case 42:
                            decoded[slot] = value;
                            str = "";
                            step = 43;
                            slot = 44;
                            break;
                        case 43:
                            decoded[slot] = value;
                            str = "";
                            slot = 45;
                            step = 44;
                            break;
                        case 44:
                            decoded[slot] = value;
                            str = "";
                            step = 45;
                            slot = 46;
                            break;
                        case 45:
                            decoded[slot] = value;
                            str = "";
                            slot = 47;
                            step = 46;
                            break;
                        case 46:
                            decoded[slot] = value;
                            str = "";
                            slot = 48;
                            step = 47;
                            break;
                        case 47:
                            decoded[slot] = value;
                            str = "";
                            slot = 49;
                            step = 48;
                            break;
                        case 48:
                            decoded[slot] = value;
                            str = "";
                            step = 49;
                            slot = 50;
                            break;
                        case 49:
                            decoded[slot] = value;
                            str = "";
                            slot = 51;
                            step = 50;
                            break;
                        case 50:
                            decoded[slot] = value;
                            str = "";
                            slot = 52;
                            step = 51;
                            break;
                        case 51:
                            decoded[slot] = value;
                            str = "";
                            step = 52;
                            slot = 53;
                            break;
                        case 52:
                            decoded[slot] = value;
                            str = "";
                            step = 53;
                            slot = 54;
                            break;
                        case 53:
                            decoded[slot] = value;
                            str = "";
                            step = 54;
                            slot = 55;
                            break;
                        case 54:
                            decoded[slot] = value;
                            str = "";
                            step = 55;
                            slot = 56;
                            break;
                        case 55:
                            decoded[slot] = value;
                            str = "";
                            slot = 57;
                            step = 56;
                            break;
                        case 56:
                            decoded[slot] = value;
                            str = "";
                            step = 57;
                            slot = 58;
                            break;
                        case 57:
                            decoded[slot] = value;
                            str = "";
                            slot = 59;
                            step = 58;
                            break;
                        case 58:
                            decoded[slot] = value;
                            str = "";
                            slot = 60;
                            step = 59;
                            break;
                        case 59:
                            decoded[slot] = value;
                            str = "";
                            step = 60;
                            slot = 61;
                            break;
                        case 60:
                            decoded[slot] = value;
                            str = "";
                            slot = 62;
                            step = 61;
                            break;
                        case 61:
                            decoded[slot] = value;
                            str = "";
                            slot = 63;
                            step = 62;
                            break;
                        case 62:
                            decoded[slot] = value;
                            str = "";
                            step = 63;
                            slot = 64;
                            break;
                        case 63:
                            decoded[slot] = value;
                            str = "";
                            slot = 65;
                            step = 64;
                            break;
                        case 64:
                            decoded[slot] = value;
                            str = "";
                            slot = 66;
                            step = 65;
                            break;
                        case 65:
                            decoded[slot] = value;
                            str = "";
                            step = 66;
                            slot = 67;
                            break;
                        case 66:
                            decoded[slot] = value;
                            str = "";
                            slot = 68;
                            step = 67;
                            break;
                        case 67:
                            decoded[slot] = value;
                            str = "";
                            step = 68;
                            slot = 69;
                            break;
                        case 68:
                            decoded[slot] = value;
                            str = "";
                            slot = 70;
                            step = 69;
                            break;
                        case 69:
                            decoded[slot] = value;
                            str = "";
                            step = 70;
                            slot = 71;
                            break;
                        case 70:
                            decoded[slot] = value;
                            str = "";
                            slot = 72;
                            step = 71;
                            break;
                        case 71:
                            decoded[slot] = value;
                            str = "";
                            slot = 73;
                            step = 72;
                            break;
                        case 72:
                            decoded[slot] = value;
                            str = "";
                            step = 73;
                            slot = 74;
                            break;
                        case 73:
                            decoded[slot] = value;
                            str = "";
                            slot = 75;
                            step = 74;
                            break;
                        case 74:
                            decoded[slot] = value;
                            str = "";
                            step = 75;
                            slot = 76;
                            break;
                        case 75:
                            decoded[slot] = value;
                            str = "";
                            step = 76;
                            slot = 77;
                            break;
                        case 76:
                            decoded[slot] = value;
                            str = "";
                            step = 77;
                            slot = 78;
                            break;
                        case 77:
                            decoded[slot] = value;
                            str = "";
                            slot = 79;
                            step = 78;
                            break;
                        case 78:
                            decoded[slot] = value;
                            str = "";
                            step = 79;
                            slot = 80;
                            break;
                        case 79:
                            decoded[slot] = value;
                            str = "";
                            slot = 81;
                            step = 80;
                            break;
                        case 80:
                            decoded[slot] = value;
                            str = "";
                            slot = 82;
                            step = 81;
                            break;
                        case 81:
                            decoded[slot] = value;
                            str = "";
                            slot = 83;
                            step = 82;
                            break;
                        case 82:
                            decoded[slot] = value;
                            str = "";
                            step = 83;
                            slot = 84;
                            break;
                        case 83:
                            decoded[slot] = value;
                            str = "";
                            step = 84;
                            slot = 85;
                            break;
                        case 84:
                            decoded[slot] = value;
                            str = "";
                            step = 85;
                            slot = 86;
                            break;
                        // Case 85 fills slot 86, the last one, and then builds the host map. This
                        // block leaves only through break outer, so control never falls into
                        // default.
                        case 85: {
                            decoded[slot] = value;
                            // the host table is decoded right after the last string
                            hostMap = new LinkedHashMap<>();
                            String hostStr = "";
                            while (true) {
                                char[] hostChars = hostStr.toCharArray();
                                int hostLength = hostChars.length;
                                int hostPos = 0;
                                int hostDecode = hostLength <= 1 ? 1 : 0;
                                while (true) {
                                    if (hostDecode != 0) {
                                        int keyIndex = hostPos;
                                        while (true) {
                                            char ch = hostChars[hostPos];
                                            int mod = keyIndex % 5;
                                            hostChars[hostPos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 13 : 30 : 8 : 123 : 104));
                                            keyIndex++;
                                            if (hostLength != 0) {
                                                break;
                                            }
                                            hostPos = hostLength;
                                        }
                                        hostPos = keyIndex;
                                        hostDecode = 0;
                                        continue;
                                    }
                                    if (hostLength <= hostPos) {
                                        String host = new String(hostChars).intern();
                                        // hostIndex goes -1, 0, 1, 2. The first three hosts are
                                        // put with flag, which is false, and the fourth is put
                                        // with true and ends the whole initializer. That gives up
                                        // to four entries in this order, fewer if keys repeat.
                                        if (hostIndex != 0) {
                                            if (hostIndex != 1) {
                                                if (hostIndex != 2) {
                                                    hostMap.put(host, flag);
                                                    hostStr = "";
                                                    hostIndex = 0;
                                                    // Leaves the transform loop so the next host string
                                                    // is processed with the updated hostIndex.
                                                    break;
                                                }
                                                hostMap.put(host, true);
                                                break outer;
                                            }
                                            hostMap.put(host, flag);
                                            hostStr = "";
                                            hostIndex = 2;
                                            break;
                                        }
                                        hostMap.put(host, flag);
                                        hostStr = "";
                                        hostIndex = 1;
                                        break;
                                    }
                                    // Switches this pass into transform mode before the length
                                    // check runs again.
                                    hostDecode = 1;
                                }
                            }
                        }
                        default:
                            decoded[slot] = value;
                            str = "";
                            step = 0;
                            slot = 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop starts again with the next string
                    // and the updated step and slot.
                    break;
                }
                decode = 1;
            }
        }
        // The final fields are assigned only after the loops exit through break outer, so both
        // tables are complete before any method can read them.
        strings = decoded;
        hosts = hostMap;
    }
}
