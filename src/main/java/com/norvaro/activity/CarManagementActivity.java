/*
 * Shows the car management screen, where one entry opens CarConnectionstatusActivity and the back
 * image closes the screen.
 */
package com.norvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;

public class CarManagementActivity extends BaseActivity {
    private View contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_car_management, null);
        addView(contentView);
        setTitle(getString(R.string.car_management));
        initView();
    }

    private void initView() {
        // Passing this compiles only because BaseActivity is a View.OnClickListener, and the
        // clicks arrive in the onClick override below.
        findViewById(R.id.layout_bind_car_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.layout_bind_car_list:
                startActivity(new Intent(this, CarConnectionstatusActivity.class));
                break;
            default:
                break;
        }
    }
}
