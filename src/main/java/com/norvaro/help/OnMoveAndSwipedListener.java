/*
 * Contract an adapter implements to reorder or remove items by position.
 */
package com.norvaro.help;

/**
 * @describe 用于处理当前项删除/移动回调的接口(重写这两个方法的逻辑)
 */
public interface OnMoveAndSwipedListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
