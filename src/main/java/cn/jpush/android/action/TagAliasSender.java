/*
 * Serializes the request and forwards its bytes to the core's send queue under the JPUSH SDK name
 * with flag 0.
 */
package cn.jpush.android.action;

import cn.jiguang.api.SdkType;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jpush.protocol.TagAliasRequest;

/**
 * 把别名与标签请求交给核心的发送队列
 */
public final class TagAliasSender {

    public void send(TagAliasRequest request, int timeoutMs) {
        ServiceWorker.forwardBytes(request.toBytes(), SdkType.JPUSH.name(), 0);
    }
}
