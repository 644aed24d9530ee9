/*
 * A ListView adapter over SortModel rows that also answers SectionIndexer lookups. It uses each
 * row's first sort-letter char as its section. A row shows the letter header only when it is the
 * first row with that letter, so the list must already be sorted by letter (e.g. with
 * PinyinComparator) for the headers to group.
 */
package com.norvaro.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvaro.car.R;

import java.util.List;

/**
 * 省份列表: 每个字母的第一行显示该字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The list is replaced whole by updateListView and never copied, so the caller's list is what
     * is shown.
     */
    private List<SortModel> list;
    private final Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        if (view == null) {
            // A recycled view is reused as is, and both TextViews are reset on every call, so no
            // stale header is left on it.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
        }
        TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        SortModel model = list.get(position);
        // For the list "A…, A…, B…" rows 0 and 2 show headers and row 1 does not. Each call scans
        // from the top, so the cost grows with the row's position.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(model.getSortLetters());
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        tvTitle.setText(model.getName());
        return view;
    }

    /**
     * 该行索引字母的 char 值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section is the letter's char code, e.g. "A" gives 65 and "#" gives 35. An empty
        // sortLetters throws here.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 第一个索引字母为 section 的行, 没有时返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match, so duplicates after it are never chosen.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section array is given, so an index scroller that needs labels gets none.
        return null;
    }
}
