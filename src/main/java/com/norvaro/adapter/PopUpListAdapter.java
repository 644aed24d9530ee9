/*
 * ListView adapter whose rows are list_row views showing the given strings, with the position
 * doubling as item ID. A row click acts on the EditText, the ImageButton's stored PopupWindow and
 * the default EventBus together, so whoever shows the list must wire up all three.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvaro.car.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 硬件版本下拉列表: 点一行把它写进输入框, 关掉按钮上保存的弹窗, 并在 EventBus 上发出选中的版本
 */
public class PopUpListAdapter extends BaseAdapter {
    private final Context mContext;
    private final EditText mEditText;
    private final ImageButton mImageButton;
    private final List<String> mItems;

    public PopUpListAdapter(Context context, EditText editText, ImageButton imageButton, List<String> items) {
        mContext = context;
        mEditText = editText;
        mImageButton = imageButton;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are dropped.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_row, null);
        }
        TextView content = (TextView) convertView.findViewById(R.id.text_row);
        content.setText(mItems.get(position));
        // A new listener is set on every call so a recycled view acts for its current position.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText(mItems.get(position));
                // The popup must be stored with setTag keyed by the button's own ID; if none is
                // stored, nothing is dismissed.
                PopupWindow popup = (PopupWindow) mImageButton.getTag(mImageButton.getId());
                if (popup != null) {
                    popup.dismiss();
                }
                // Subscribers taking a String event receive the chosen text.
                EventBus.getDefault().post(mItems.get(position));
            }
        });
        return convertView;
    }
}
