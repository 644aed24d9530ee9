/*
 * Immutable pair of a page name and how long it was shown.
 */
package cn.jiguang.cache;

/**
 * 页面名与停留秒数
 */
final class PageTime {
    final String name;
    final long duration;

    PageTime(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
