package cn.jpush.android.action;

import android.os.Binder;

/**
 * 绑定推送服务时返回的 Binder
 */
final class PushBinder extends Binder {
}
