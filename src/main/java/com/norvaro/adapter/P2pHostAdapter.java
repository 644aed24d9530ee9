/*
 * Lists saved device ID strings loaded from DatabaseManager when the adapter is built. Each row
 * shows its ID and carries it as tag, and a click forwards the row's current position to one
 * OnItemClickListener. Moves swap items in memory only, while a swipe removes the ID from both the
 * list and the database.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvaro.car.R;
import com.norvaro.help.OnMoveAndSwipedListener;
import com.norvaro.help.OnStartDragListener;
import com.norvaro.sqlite.DatabaseManager;

import java.util.Collections;
import java.util.List;

/**
 * 保存过的设备 ID: 点击一行回调 onItemClick(null, 行, position, position), 行的 tag 为设备 ID; 侧滑删除该 ID. 长按即可拖动
 */
public class P2pHostAdapter extends RecyclerView.Adapter<P2pHostAdapter.HostViewHolder> implements OnMoveAndSwipedListener {
    public List<String> mItems;
    /**
     * Shared instance from getInstance, used for the initial query and for deletes.
     */
    private final DatabaseManager mDatabaseManager;
    private AdapterView.OnItemClickListener mListener;

    public P2pHostAdapter(Context context, OnStartDragListener dragStartListener) {
        mDatabaseManager = DatabaseManager.getInstance(context);
        // Loaded once; later database changes show only in a newly built adapter.
        mItems = mDatabaseManager.QueryAllData();
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final HostViewHolder holder, int position) {
        holder.text.setText(mItems.get(position));
        holder.itemView.setTag(mItems.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when clicked so the index is current even after moves or deletes.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning true tells the caller the move was applied.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Ignores stale or out-of-range positions instead of throwing.
        if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
            // remove returns the ID just taken out, which is then deleted from the database.
            mDatabaseManager.deleteDeviceID(mItems.remove(position));
            notifyItemRemoved(position);
        }
    }

    static class HostViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        HostViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text_row);
        }
    }
}
