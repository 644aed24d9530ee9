/*
 * Binds VehicleInfo items into item_car rows for a RecyclerView. Each bind writes name and plate,
 * client ID and type text, then picks a button set from the adapter type and the car's vehicle
 * type, shows only those buttons, and gives every button the client ID as tag and a click handler.
 * Clicks go to one AdapterView.OnItemClickListener with the row's current position, so callers
 * tell buttons apart by view ID.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norvaro.http.api.model.entity.VehicleInfo;

import com.norvaro.car.R;

import java.util.List;

/**
 * 车辆列表: ADAPTER_TYPE_BIND 为车辆管理 (绑定的车: 共享用户, 解绑, 共享, 连接; 共享给我的车: 删除, 连接),
 * ADAPTER_TYPE_LIST 为选择车辆 (只有连接). 按钮被点击时回调 onItemClick(null, 按钮, position, position), 按钮 tag 为 clientId
 */
public class BindShareCarAdapter extends RecyclerView.Adapter<BindShareCarAdapter.CarViewHolder> {
    public static final int ADAPTER_TYPE_BIND = 0;
    public static final int ADAPTER_TYPE_LIST = 1;
    /**
     * ALL_BUTTONS is the union of the three sets below, so every button can be reset before the
     * chosen ones are shown.
     */
    private static final int[] BIND_BUTTONS = {R.id.btn_car_share_user_list, R.id.btn_unbind_car, R.id.btn_share_car, R.id.btn_connect_car};
    private static final int[] SHARE_BUTTONS = {R.id.btn_unshare_car, R.id.btn_connect_car};
    private static final int[] LIST_BUTTONS = {R.id.btn_connect_single};
    private static final int[] ALL_BUTTONS = {R.id.btn_car_share_user_list, R.id.btn_unbind_car, R.id.btn_unshare_car,
            R.id.btn_share_car, R.id.btn_connect_car, R.id.btn_connect_single};

    /**
     * Set by the caller; null counts as an empty list.
     */
    public List<VehicleInfo> mItems;
    private final int mType;
    private AdapterView.OnItemClickListener mListener;

    public BindShareCarAdapter(Context context, int type) {
        mType = type;
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car, parent, false));
    }

    @Override
    public void onBindViewHolder(final CarViewHolder holder, int position) {
        VehicleInfo car = mItems.get(position);
        holder.tvName.setText(car.getVehicleName() + "  " + car.getLicensePlate());
        // The share-user text is added only for bound cars.
        holder.tvInfo.setText(car.getClientId() + "  " + car.getVehicleTypeString()
                + (car.getVehicleType() == VehicleInfo.VEHICLE_TYPE_BIND ? "  共享用户:" + car.getShareUsers() : ""));
        // Example: in LIST mode every car gets btn_connect_single; in BIND mode a car that is not
        // VEHICLE_TYPE_BIND gets unshare and connect.
        int[] shown = mType == ADAPTER_TYPE_LIST ? LIST_BUTTONS
                : car.getVehicleType() == VehicleInfo.VEHICLE_TYPE_BIND ? BIND_BUTTONS : SHARE_BUTTONS;
        // Every button is hidden and then shown again if listed, because a recycled row keeps the
        // previous row's visibility.
        for (int id : ALL_BUTTONS) {
            View button = holder.itemView.findViewById(id);
            button.setVisibility(View.GONE);
            for (int s : shown) {
                if (s == id) {
                    button.setVisibility(View.VISIBLE);
                }
            }
            // Hidden buttons get the tag and listener too.
            button.setTag(car.getClientId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays right after inserts or
                    // removals above the row.
                    int pos = holder.getAdapterPosition();
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        // The position doubles as the id argument.
                        mListener.onItemClick(null, v, pos, pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    static class CarViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvInfo;

        CarViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_car_name);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_car_info);
        }
    }
}
