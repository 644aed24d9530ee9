/*
 * Shows a static screen by inflating its layout into the base activity's content area and giving
 * it a fixed title.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.view.View;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;

public class AboutActivity extends BaseActivity {

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_about, null);
        addView(view);
        setTitle("公司简介");

    }
}
