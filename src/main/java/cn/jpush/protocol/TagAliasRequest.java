/*
 * Builds the packet that sets an alias or tags: toBytes writes a placeholder length, command 10,
 * rid, sid and uid, then the app key and JSON bytes, and patches the length last.
 */
package cn.jpush.protocol;

import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.stat.model.SdkState;

/**
 * 设置别名与标签的请求包 (命令 10): 包头后是带长度的 appKey 与 JSON
 */
public final class TagAliasRequest {
    private final long rid;
    private final String appKey;
    private final String json;

    public TagAliasRequest(long rid, String appKey, String json) {
        this.rid = rid;
        this.appKey = appKey;
        this.json = json;
    }

    public byte[] toBytes() {
        OutputDataUtil out = new OutputDataUtil(8192);
        out.writeU16(0);
        out.writeU8(0);
        out.writeU8(10);
        out.writeU64(rid);
        out.writeU32(SdkState.getSid());
        out.writeU64(SdkState.getUid());
        out.writeByteArrayincludeLength(appKey.getBytes());
        out.writeByteArrayincludeLength(json.getBytes());
        // Backfills offset 0 with the number of bytes written so far, so the leading field holds
        // the full packet length.
        out.writeU16At(out.current(), 0);
        return out.toByteArray();
    }
}
