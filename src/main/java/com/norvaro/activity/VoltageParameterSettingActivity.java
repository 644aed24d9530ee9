/*
 * Screen for picking a shutdown mode and entering upper and lower voltage thresholds, which are
 * checked and then sent as a set command; a second button sends a query command. Both buttons show
 * a progress dialog and hand a JSON string to a new CarSettingThreadService. The onCarStatusResult
 * subscriber dismisses that dialog and, for query replies, fills the spinner and the three fields.
 * It handles CarSettingSocketMessage events only between onResume and onPause, while the EventBus
 * registration is held.
 */
package com.norvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvaro.asynctask.CarSettingSocketMessage;
import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.service.CarSettingThreadService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电压参数设置
 *
 */

public class VoltageParameterSettingActivity extends BaseActivity {

    private Spinner Voltagespin;
    private String[] VOL;
    /**
     * The spinner's position, not its label, is sent as pow-m and restored from the query reply,
     * so the order of these two entries sets the mode codes 0 and 1.
     */
    private String[] Voltagespindecodings ={"熄火关机","分档控制"};
    public String[] getVoltagespindecodings() {
        return Voltagespindecodings;
    }
    private ArrayAdapter<String> voltageadapter;
    private static final String TAG = "VoltageParameterSetting";
    private Context context;
    private EditText etTopVoltage, etBottomVoltage,etCurrentVoltage;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_voltage_all_setting, null);
        addView(view);
        setTitle(getString(R.string.voltage_setting));
        context = this;
        findViewById(R.id.voltagedetermine).setOnClickListener(this);
        findViewById(R.id.voltagequery).setOnClickListener(this);



        final EditText editText =new EditText(this);
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);


        Voltagespin = (Spinner) findViewById(R.id.Spinner);
        etTopVoltage = findViewById(R.id.top_voltage);
        etBottomVoltage = findViewById(R.id.bottom_voltage);
        etCurrentVoltage = findViewById(R.id.current_voltage);
        // The current voltage is display only; it is written solely from the pow-v value of a
        // query reply.
        etCurrentVoltage.setFocusable(false);
        etCurrentVoltage.setEnabled(false);

        VOL =getVoltagespindecodings();
        //建立Adapter并且绑定数据源
        voltageadapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, VOL);
        voltageadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Voltagespin.setOnItemSelectedListener(new  VoltageParameterSettingActivity.DateSpinnerSelectedListener());
        Voltagespin.setVisibility(View.VISIBLE);
        //加载适配器
        Voltagespin.setAdapter(voltageadapter);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;

            case R.id.voltagedetermine:
                // On bad input checkInputValid has already shown a toast, so the click ends here
                // without a dialog or a message.
                if (!checkInputValid(etTopVoltage.getText().toString()
                        , etBottomVoltage.getText().toString())) {
                    break;
                }

                // The dialog is dismissed in onCarStatusResult when a reply event is handled.
                CarDialog.getInstance(this).showProgressDialog(this);
                JSONObject voltagesetmgs = new JSONObject();
                try {
                    voltagesetmgs.put("pow-m", Voltagespin.getSelectedItemPosition());
                    if(!etTopVoltage.getText().toString().isEmpty()) {
                        // The device takes tenths of a volt, so an entry of 12.5 is sent as 125.
                        float top=Float.valueOf(etTopVoltage.getText().toString())*10;
                        voltagesetmgs.put("pow-h", top);
                    }
                    if(!etBottomVoltage.getText().toString().isEmpty()) {

                        float bot=Float.valueOf(etBottomVoltage.getText().toString())*10;
                        voltagesetmgs.put("pow-l", bot);

                    }
                    String voltageset = voltagesetmgs.toString();
                    // Drops the outer braces of the JSON text and puts the command code in front,
                    // giving for example {"set":7,"pow-m":1,"pow-h":125,"pow-l":110}. The object
                    // is never empty because pow-m is always put, so the result never ends in a
                    // bare comma.
                    String voltagesetting = "{\"set\":7," + voltageset.substring(1, voltageset.length() - 1) + "}";
                    Log.e(TAG, voltagesetting);
                    CarSettingThreadService mCarSettingThreadService = new CarSettingThreadService();
                    mCarSettingThreadService.startActionCarSetting(voltagesetting);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.voltagequery:

                CarDialog.getInstance(this).showProgressDialog(this);
                try {

                    JSONObject voltagequarymsg = new JSONObject();
                    // Sends {"get":7}. The reply is read in onCarStatusResult for pow-v, pow-m,
                    // pow-h and pow-l.
                    voltagequarymsg.put("get", 7);
                    CarSettingThreadService mCarSettingThreadService = new CarSettingThreadService();
                    mCarSettingThreadService.startActionCarQuery(voltagequarymsg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both callbacks are empty. The chosen mode is read with getSelectedItemPosition only when the
     * set button is pressed.
     */
    class DateSpinnerSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }


    }

    /**
     * Checks run in order, and the first failure shows a long toast and returns false: each field
     * must be non-empty and a number, each must lie in 3 to 40 inclusive, and top must not be
     * below bottom. For example, top 14 and bottom 11.5 pass, top 11 and bottom 12 fail, and equal
     * values pass.
     */
    private boolean checkInputValid(String topVoltage, String bottomVoltage) {
        if (TextUtils.isEmpty(topVoltage)) {
            Toast.makeText(this, getString(R.string.top_voltage) + "不能为空或者非法"
                    , Toast.LENGTH_LONG).show();
            return false;
        }
        if ((TextUtils.isEmpty(bottomVoltage))) {
            Toast.makeText(this, getString(R.string.bottom_voltage) + "不能为空或者非法"
                    , Toast.LENGTH_LONG).show();
            return false;
        }


        // Text that is not a number is refused with the same message as an empty field.
        float top, bot;
        // field names the top entry until it parses, and then the bottom entry, so the toast in
        // the catch names whichever field failed.
        String field = getString(R.string.top_voltage);
        try {
            top = Float.parseFloat(topVoltage);
            field = getString(R.string.bottom_voltage);
            bot = Float.parseFloat(bottomVoltage);
        } catch (NumberFormatException e) {
            Toast.makeText(this, field + "不能为空或者非法", Toast.LENGTH_LONG).show();
            return false;
        }
        // The range limits are in volts, before the tenths scaling applied at send time.
        float maxVoltage = 40.0f;
        float minVoltage = 3.0f;
        if (top > maxVoltage || top < minVoltage) {
            Toast.makeText(this,
                    getString(R.string.top_voltage) + "不能超过范围3~40",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (bot > maxVoltage || bot < minVoltage) {
            Toast.makeText(this,
                    getString(R.string.bottom_voltage) + "不能超过范围3~40",
                    Toast.LENGTH_LONG).show();

            return false;
        }
        if (top < bot) {
            Toast.makeText(this,
                    getString(R.string.top_voltage) + "不能小于"
                            + getString(R.string.bottom_voltage),
                    Toast.LENGTH_LONG).show();

            return false;
        }

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the register call in onResume. EventBus refuses a second registration of
        // the same subscriber, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Events are delivered on the main thread, so the toasts and view updates here can run
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarStatusResult(CarSettingSocketMessage event) {
        Log.e(TAG, event.getResult());
        CarDialog.getInstance(this).dismissProgressDialog();
        if (event.getOperate() == CarSettingSocketMessage.CAR_SETTING_OPERATE_QUERY) {
            Toast.makeText(getApplicationContext(), event.getOperateResult() ? "查询成功！" : "查询失败！", Toast.LENGTH_SHORT).show();
            // The reply is parsed whether or not the operation succeeded. Each value goes through
            // Integer.parseInt, so a missing key (text "null") or a fractional number throws
            // NumberFormatException.
            Map<String, Object> resultMap = JSON.parseObject(event.getResult());
            if (!Utils.isNullOrEmpty(resultMap)) {
                float  voltage = Integer.parseInt(String.valueOf(resultMap.get("pow-v")));
                int  top_voltage = Integer.parseInt(String.valueOf(resultMap.get("pow-m")));
                // The variable named bottom holds pow-h and fills the top field, and pow-l fills
                // the bottom field. Each is divided by 10, so 125 is shown as "12.5".
                float  bottom = Integer.parseInt(String.valueOf(resultMap.get("pow-h")));
                float  bottom_voltage = Integer.parseInt(String.valueOf(resultMap.get("pow-l")));
                // pow-m is used directly as the spinner position, so only 0 or 1 match an entry.
                Voltagespin.setSelection(top_voltage);
                etCurrentVoltage.setText(Float.toString(voltage/10));
                etTopVoltage.setText(Float.toString(bottom/10));
                etBottomVoltage.setText(Float.toString(bottom_voltage/10));
            }
        } else if (event.getOperate() == CarSettingSocketMessage.CAR_SETTING_OPERATE_SET) {
            // A set reply only shows a toast; the fields keep what the user entered.
            Toast.makeText(getApplicationContext(), event.getOperateResult() ? "设置成功！" : "设置失败!", Toast.LENGTH_SHORT).show();
        }
    }
}
