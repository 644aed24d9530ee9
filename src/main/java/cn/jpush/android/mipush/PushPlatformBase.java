/*
 * Contract each vendor channel implements: register, enable, disable, and report its registration
 * ID.
 */
package cn.jpush.android.mipush;

import android.content.Context;

/**
 * 手机厂商推送通道
 */
public abstract class PushPlatformBase {

    protected abstract void register(Context context);

    protected abstract void enable(Context context);

    protected abstract void disable(Context context);

    protected abstract String getRegId(Context context);
}
