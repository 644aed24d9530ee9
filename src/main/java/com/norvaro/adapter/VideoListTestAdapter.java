/*
 * Shows the same list of single-entry maps in a reorderable RecyclerView, using the
 * item_car_share_user layout. Only the first key of each map is shown, in the nickname view. As an
 * OnMoveAndSwipedListener it swaps entries when an item is dragged and removes them when one is
 * swiped. setNetData replaces the whole list and rebinds.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvaro.car.R;
import com.norvaro.help.OnMoveAndSwipedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoListTestAdapter extends RecyclerView.Adapter<VideoListTestAdapter.ItemViewHolder> implements OnMoveAndSwipedListener {
    public static final int LIST_TYPE_HISTORY_VIDEO = 0; //历史视频列表类型
    public static final int LIST_TYPE_LOCAL_VIDEO = 1; //本地视频列表类型

    private static final String TAG = VideoListTestAdapter.class.getSimpleName();
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private Context context;
    private AdapterView.OnItemClickListener mListener;
    private int listType; //列表类型

    public VideoListTestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps just the two entries, so a drag across several rows reorders correctly only when
        // called once per step, e.g. 2→3 then 3→4.
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Guards against NO_POSITION (-1) and an index past the end, either of which would make
        // remove throw.
        if (position != RecyclerView.NO_POSITION && position < mList.size()) {
            mList.remove(position);
            notifyItemRemoved(position);
            // Rebinds rows from the removed index onward so they show the entries that shifted up.
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载item布局
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_share_user, parent, false);
        // new一个ViewHolder返回
        ItemViewHolder viewHolder = new ItemViewHolder(v);
        return viewHolder;
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        Log.i(TAG, "onBindViewHolder1:");
        String fileName = "";

        // Only the first entry is read; its key is the displayed name.
        Map<String, Object> map = mList.get(position);
        Iterator it = map.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            fileName = (String) entry.getKey();
            holder.tvNickname.setText(fileName);

            Log.i(TAG, "onBindViewHolder1:" + fileName + " v:" + holder.itemView.getVisibility());
        }
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "mList:" + mList.size());
        return mList.size();
    }

    public void setNetData(String day, List<Map<String, Object>> list) {
        mList = list;
        listType = LIST_TYPE_HISTORY_VIDEO;
        notifyDataSetChanged();
    }

    /**
     * Looks up the label, nickname and unshare views once per inflated row; binding sets only the
     * nickname.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUnshare;
        private ImageView handle;
        private TextView text;
        private TextView tvNickname;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvUnshare = (TextView) itemView.findViewById(R.id.btn_unshare_car);
        }
    }

}
