package cn.jiguang.cache.dns;

import java.util.ArrayList;
import java.util.List;

/**
 * SRV 查询. Android 没有 SRV 查询接口, 返回空表, 调用方改用默认地址与端口
 */
public final class DnsLookup {

    /**
     * The name is ignored; every call returns a new empty list.
     */
    public static List<SrvRecord> lookup(String name) {
        return new ArrayList<>();
    }
}
