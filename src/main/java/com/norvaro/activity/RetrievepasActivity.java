/*
 * Shows the password-retrieval layout under the title "找回密码" and adds no behaviour of its own.
 */
package com.norvaro.activity;

import android.os.Bundle;
import android.view.View;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;

public class RetrievepasActivity extends BaseActivity {

    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this,R.layout.activity_retrievepas,null);
        addView(view);
        setTitle("找回密码");

    }

}
