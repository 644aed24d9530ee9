/*
 * Binds a share-user row for a vehicle, with the phone number and share time in the main text and
 * the nickname below, and returns the user id.
 */
package com.norvaro.adapter;

import android.content.Context;

import cn.norvaro.http.api.model.entity.VehiclesShareUserInfo;

import com.norvaro.help.OnStartDragListener;

/**
 * 车辆的共享用户: 手机号与共享时间, 昵称; 按钮 tag 为 userId. 长按行即可拖动
 */
public class UserAdapter extends ShareRowAdapter<VehiclesShareUserInfo> {

    public UserAdapter(Context context, OnStartDragListener dragStartListener) {
    }

    @Override
    protected String bind(ItemViewHolder holder, VehiclesShareUserInfo item) {
        // Two spaces separate the phone number from the share time, e.g. "13800000000  2020-01-01
        // 10:00".
        holder.text.setText(item.getMobile() + "  " + item.getShareTime());
        holder.tvNickname.setText(item.getNickname());
        // The returned id becomes the row's button tag, so the button's click handler gets the
        // user id rather than the phone number.
        return item.getUserId();
    }
}
