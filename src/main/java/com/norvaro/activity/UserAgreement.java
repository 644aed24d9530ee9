/*
 * Shows the software licence and service agreement, with a fixed title, in a text view that
 * scrolls by itself.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;

public class UserAgreement extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(View.inflate(this, R.layout.activity_user_agreement, null));
        setTitle("NORVARO 360全景监控软件许可及服务协议");
        TextView textTv = (TextView)findViewById(R.id.textView_text);
        // Lets the TextView scroll its own long text without being placed in a ScrollView.
        textTv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
