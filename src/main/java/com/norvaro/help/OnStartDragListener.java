/*
 * Lets a caller start a drag on a given row's view holder.
 */
package com.norvaro.help;

import android.support.v7.widget.RecyclerView;

/**
 * @describe 用于开启ItemView拖动的接口
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
