/*
 * Binds a SIM flow package row: the package name goes in the main text, the package id in the
 * second field, and the id is what bind returns.
 */
package com.norvaro.adapter;

import android.content.Context;

import cn.norvaro.http.api.model.entity.EntitySimFlowPackage;

import com.norvaro.help.OnStartDragListener;

/**
 * 流量卡的流量包: 名称与编号; 按钮 tag 为 packageId. 长按行即可拖动
 */
public class SimFlowPackageAdapter extends ShareRowAdapter<EntitySimFlowPackage> {

    public SimFlowPackageAdapter(Context context, OnStartDragListener dragStartListener) {
    }

    @Override
    protected String bind(ItemViewHolder holder, EntitySimFlowPackage item) {
        holder.text.setText(item.getPackageName());
        // The package id is shown in the field this row layout calls tvNickname, because the
        // layout is shared with the user rows.
        holder.tvNickname.setText(item.getPackageId());
        // The value returned from bind is what the base adapter uses as the button tag, so it must
        // stay the package id.
        return item.getPackageId();
    }
}
