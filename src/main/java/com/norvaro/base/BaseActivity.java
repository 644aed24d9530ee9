/*
 * Gives subclasses a common frame: onCreate inflates activity_base, finds the title text, back
 * button and centre container, and registers itself as the back button's click listener, so a tap
 * finishes the activity. Subclasses fill the frame through setTitle and addView after
 * super.onCreate.
 */
package com.norvaro.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvaro.car.R;

public class BaseActivity extends Activity implements View.OnClickListener {

    private TextView mTvTitle;
    private ImageView mImgBack;
    private LinearLayout mLayoutCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initView();
    }

    private void initView() {

        mTvTitle = findViewById(R.id.textView_title);
        mImgBack = findViewById(R.id.imageView_back);
        mLayoutCenter = findViewById(R.id.layout_center);

        mImgBack.setOnClickListener(this);
    }

    /**
     * Ignores null or empty titles; before onCreate has run mTvTitle is null and the call does
     * nothing.
     */
    public void setTitle(String title) {

        if (TextUtils.isEmpty(title)) return;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Views are appended to mLayoutCenter in call order; calls made before onCreate are dropped.
     */
    public void addView(View view) {

        if (view == null) return;
        if (mLayoutCenter != null) {
            mLayoutCenter.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
        }
    }
}
