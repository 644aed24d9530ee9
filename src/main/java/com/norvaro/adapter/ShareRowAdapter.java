/*
 * Generic RecyclerView adapter for item_car_share_user rows; subclasses fill each row and return
 * the tag for its button. Row and button share one click handler that reports the current adapter
 * position, so listeners tell them apart by view ID. Dragging swaps items in memory and swiping
 * removes them from the list only.
 */
package com.norvaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvaro.car.R;
import com.norvaro.help.OnMoveAndSwipedListener;

import java.util.Collections;
import java.util.List;

/**
 * 共享用户与流量包列表共用的行: 两行文字和一个 btn_unshare_car 按钮, 行可拖动排序和侧滑移除.
 * 行或按钮被点击时回调 onItemClick(null, 被点的 View, position, position)
 */
public abstract class ShareRowAdapter<T> extends RecyclerView.Adapter<ShareRowAdapter.ItemViewHolder>
        implements OnMoveAndSwipedListener {
    /**
     * Supplied by the subclass or caller; null means no rows.
     */
    public List<T> mItems;
    private AdapterView.OnItemClickListener mListener;

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 填充一行, 返回按钮上的 tag
     */
    protected abstract String bind(ItemViewHolder holder, T item);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_share_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The subclass's bind runs first, and its return value becomes the button tag.
        holder.tvUnshare.setTag(bind(holder, mItems.get(position)));
        // Built on every bind so it captures this holder; the position is read at click time.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(null, v, pos, pos);
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.tvUnshare.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the in-memory order changes.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Stale or out-of-range positions are ignored.
        if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Fields are public so a subclass's bind can fill them.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView tvNickname;
        public TextView tvUnshare;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvUnshare = (TextView) itemView.findViewById(R.id.btn_unshare_car);
        }
    }
}
