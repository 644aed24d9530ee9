/*
 * One-method listener that a collector calls when it is done.
 */
package cn.jiguang.cell;

/**
 * 基站收集结束
 */
public interface CollectCallback {
    void onComplete();
}
