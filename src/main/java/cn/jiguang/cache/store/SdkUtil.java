/*
 * Static registry of SDK modules keyed by SdkType name. Each method other than getInstance first
 * calls init, which registers the JPush ActionHandler when the map is empty. It then looks up one
 * module, or walks them in registration order, to route versions, enable checks, connection
 * events, actions and server commands.
 */
package cn.jiguang.cache.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jiguang.api.JAction;
import cn.jiguang.api.SdkType;
import cn.jpush.android.action.ActionHandler;

/**
 * 挂在核心上的各 SDK 模块 (JAction), 按 SdkType 名登记
 */
public final class SdkUtil {
    private static final SdkUtil instance = new SdkUtil();
    /**
     * LinkedHashMap keeps registration order, which decides which module sees events first and
     * which one wins a command.
     */
    private static final Map<String, JAction> actions = new LinkedHashMap<>();

    public static SdkUtil getInstance() {
        return instance;
    }

    public static synchronized void init() {
        // Only an empty map is filled, so repeated calls add nothing.
        if (actions.isEmpty()) {
            actions.put(SdkType.JPUSH.name(), new ActionHandler());
        }
    }

    public static String getSdkVersion(String sdkName, String def) {
        init();
        JAction action = actions.get(sdkName);
        // An unknown name returns def without asking any module.
        return action == null ? def : action.getSdkVersion();
    }

    /** 核心 (0) 总是开着, 其他模块登记了才算开着 */
    public static boolean isEnabled(int type) {
        init();
        // type indexes SdkType.values(). 0 is JCORE and always true. 1 is JPUSH, true after init.
        // 3 is JANALYTICS, false because only JPUSH is registered here.
        return type == 0 || actions.containsKey(SdkType.values()[type].name());
    }

    /** 连接事件: 1 连上, -1 断开, 19 心跳成功 */
    public static void reportState(Context context, long handle, int event) {
        init();
        for (JAction action : actions.values()) {
            action.onEvent(context, handle, event);
        }
    }

    public static void dispatch(Context context, String sdkName, long handle, Bundle bundle, Handler handler) {
        init();
        JAction action = actions.get(sdkName);
        // A name with no module makes this a no-op. The Handler is passed through as the extra
        // argument.
        if (action != null) {
            action.onActionRun(context, handle, bundle, handler);
        }
    }

    /** 把服务端命令交给支持它的模块, 返回模块给出的 rid, 没有模块时为 -1 */
    public static long dispatchMessage(Context context, long handle, int cmd, Object head, ByteBuffer body) {
        init();
        for (JAction action : actions.values()) {
            // The first module whose isSupportedCMD returns true handles the command and its
            // result is returned; later modules are not asked.
            if (action.isSupportedCMD(cmd)) {
                return action.dispatchMessage(context, handle, cmd, head, body);
            }
        }
        return -1;
    }
}
