/*
 * Shows the alarm list screen: onCreateView inflates its layout, keeps the root in view, runs
 * initView and then returns the root to the fragment manager.
 */
package com.norvaro.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvaro.car.R;

public class AlarmListFragment extends Fragment implements View.OnClickListener {
    private View view;
    private final int LOCK = 1;
    SharedPreferences shared;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // false leaves attaching to the fragment manager, because attaching here as well would
        // give the view a parent twice.
        view = inflater.inflate(R.layout.layout_alarm_list, container, false);

        initView();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView(){

    }

    @Override
    public void onClick(View view) {

    }
}
