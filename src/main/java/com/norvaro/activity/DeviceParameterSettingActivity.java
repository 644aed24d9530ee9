/*
 * Lets the user edit the parameters of a CAN-decoding box and either send them to the device or
 * read them back. Choosing a vehicle in the spinner copies a preset row from initDialogData into
 * nine edit fields. Four of those fields can also be filled from popup lists built in getAdapter.
 * The set button turns the field texts into a JSON object, replacing display texts with list
 * positions and the spinner position with a device canType number, and passes it to
 * CarSettingThreadService; the query button sends a get request the same way. Replies arrive as
 * CarSettingSocketMessage events through EventBus while the activity is resumed, and
 * onCarStatusResult maps them back onto the spinner and fields; the order of name2 and name3 fixes
 * the skin and traceType numbers exchanged with the device.
 */
package com.norvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvaro.asynctask.CarSettingSocketMessage;
import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.service.CarSettingThreadService;
import com.norvaro.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in view fields looked up once in onCreate and init; click, touch and EventBus
 * MAIN handlers all run on the main thread, so they read and write those fields without locking.
 */
public class DeviceParameterSettingActivity extends BaseActivity {
    private final String TAG = "DeviceParameterSettingActivity";
    private Context context;
    private Spinner Hostboxcandecodingspin;
    /**
     * Floatingpoint through Floatingpoint8 hold, in order, the traceRatio, traceWheelbase,
     * traceTread, traceBefore, l&r, skin, traceType, t&b and fbParam values; every preset row in
     * list fills them in this same order.
     */
    private EditText Floatingpoint, Floatingpoint1, Floatingpoint2, Floatingpoint3, Floatingpoint4, Floatingpoint5, Floatingpoint6, Floatingpoint7, Floatingpoint8;
    /**
     * The positions of these 23 entries (0 to 22), not their texts, drive both the preset lookup
     * in CameraSpinnerSelected and the canType number sent in onClick, so inserting or reordering
     * entries shifts both mappings.
     */
    private String[] Hostboxcandecodings = {"奥迪A6L", "奥迪Q5高", "奥迪Q5低",
            "奥迪A3高", "奥迪A3低", "奥迪Q3高",
            "奥迪Q3低", "奥迪A4高", "奥迪A4低",
            "奥迪A8高", "奥迪A8低", "奥迪Q7高",
            "奥迪Q7低", "奥迪A4-17高", "奥迪A4-17低",
            "奔驰C200", "奔驰A200", "奔驰GLC300",
            "奔驰S320", "奔驰C260", "奔驰E200",
            "江淮iev7s", "通   用"};

    /**
     * Each window stays null until the first tap on its image button and is then kept; each
     * adapter's row touch dismisses its own window.
     */
    private PopupWindow pop1, pop2, pop3, pop4;
    private View view1;
    private View layout1, layout2, layout3, layout4;
    private ImageButton imgbtn1, imgbtn2, imgbtn3, imgbtn4;
    private DropdownAdapter1 adapter1;
    private DropdownAdapter2 adapter2;
    private DropdownAdapter3 adapter3;
    private DropdownAdapter4 adapter4;

    /**
     * Set by getData1 to getData4 and handed to the adapters as the very same list objects, so a
     * list's size is both the popup's row count and its height factor; name2 and name3 positions
     * are also the skin and traceType numbers.
     */
    private List<String> name1, name2, name3, name4;

    public String[] getHostboxcandecodings() {
        return Hostboxcandecodings;
    }

    /**
     * Preset rows, each holding the nine field texts in field order, indexed through the position
     * mapping in CameraSpinnerSelected.
     */
    private List<String[]> list;

    /**
     * Builds 19 rows: rows 0 to 15 serve spinner positions 0 to 15 directly and rows 16 to 18
     * serve positions 20 to 22. Columns 4 to 7 are display texts that onClick later matches
     * against name2, name3 or fixed strings, so they must stay spelled exactly like those entries
     * for the numbers to be sent.
     */
    public void initDialogData() {
        list = new ArrayList<String[]>();

        list.add(new String[]{"140", "3000", "1640", "1010", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"130", "2810", "1620", "1200", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"130", "2810", "1620", "1200", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "121951 10 6 2 2 50 50 400 240 32"});
        list.add(new String[]{"116", "2660", "1530", "1000", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"116", "2660", "1530", "1000", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "31250 700 700 10 13 156 10 400 240 32"});
        list.add(new String[]{"85", "2600", "1550", "1000", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"85", "2600", "1550", "1000", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "121951 10 6 2 2 50 50 400 240 32"});
        list.add(new String[]{"130", "2850", "1550", "1060", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"130", "2850", "1550", "1060", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "121951 10 6 2 2 50 50 400 240 32"});
        list.add(new String[]{"140", "3100", "1640", "1100", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"140", "3100", "1640", "1100", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 29 13 48 3 800 480 32"});
        list.add(new String[]{"100", "3000", "1650", "1200", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "30003 10 10 20 20 15 5 1024 480 32"});
        list.add(new String[]{"100", "3000", "1650", "1200", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "30003 10 10 20 20 15 5 1024 480 32"});
        list.add(new String[]{"130", "2850", "1550", "1060", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "30003 10 10 20 20 15 5 1024 480 32"});
        list.add(new String[]{"130", "2850", "1550", "1060", "奥迪拐角视角", "奥迪800*480界面", "奥迪风格", "原图视角", "29977 90 121 10 32 48 3 800 480 32"});
        list.add(new String[]{"100", "2900", "1520", "970", "奔驰3立面视角", "奔驰800*480界面", "奔驰风格(老)", "原图视角", "29977 90 121 10 32 48 3 800 480 32"});
        list.add(new String[]{"100", "2900", "1520", "970", "奔驰3立面视角", "奔驰新1920*720界面", "奔驰风格(17)", "原图视角", ""});
        list.add(new String[]{"100", "2485", "1756", "920", "奔驰3立面视角", "奔驰新1024*600界面", "奔驰风格(17)", "原图视角", ""});
        list.add(new String[]{"100", "2900", "1520", "970", "丰田地面视角", "丰田720*480界面", "无轨迹(倒车标尺线)", "原图视角", ""});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init and the lookups below run only after this layout has been added, because they find
        // their views by id in it.
        view1 = View.inflate(this, R.layout.activity_xiala, null);
        addView(view1);
        init();
        setTitle(getString(R.string.device_parameter_setting));
        context = this;

        Floatingpoint = (EditText) findViewById(R.id.et_trace_ratio);
        Floatingpoint1 = (EditText) findViewById(R.id.et_trace_wheel_base);
        Floatingpoint2 = (EditText) findViewById(R.id.et_trace_tread);
        Floatingpoint3 = (EditText) findViewById(R.id.et_trace_before);
        Floatingpoint4 = (EditText) findViewById(R.id.et_left_right);
        Floatingpoint5 = (EditText) findViewById(R.id.et_skin);
        Floatingpoint6 = (EditText) findViewById(R.id.et_trace_type);
        Floatingpoint7 = (EditText) findViewById(R.id.et_front_back);
        Floatingpoint8 = (EditText) findViewById(R.id.et_fb_param);
        // All three buttons route to this activity's onClick, which switches on the view id.
        findViewById(R.id.btn_set).setOnClickListener(this);
        findViewById(R.id.btn_query).setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);

        final EditText text = new EditText(this);
        text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        DecimalFormat df = new DecimalFormat("0.00");

        // 上方列表
        Hostboxcandecodingspin = (Spinner) findViewById(R.id.spinner_can_type);
        Hostboxcandecodings = getHostboxcandecodings();
        // The spinner shows the fixed entry strings; a selection triggers CameraSpinnerSelected,
        // which overwrites all nine fields with that entry's preset.
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, Hostboxcandecodings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Hostboxcandecodingspin
                .setOnItemSelectedListener(new CameraSpinnerSelected());
        Hostboxcandecodingspin.setVisibility(View.VISIBLE);
        Hostboxcandecodingspin.setAdapter(adapter);
        // CameraSpinnerSelected reads list, so the preset table must exist before the spinner
        // delivers its first selection.
        initDialogData();
    }

    private ArrayAdapter<String> adapter;

    /**
     * Finds the four image buttons and the four layouts used as popup anchors and size sources,
     * then wires the popups; the click handlers in getAdapter read these fields, so the lookups
     * come first.
     */
    private void init() {
        //实例化布局
        imgbtn1 = (ImageButton) findViewById(R.id.imgbtn_left_right);
        imgbtn2 = (ImageButton) findViewById(R.id.imgbtn_skin);
        imgbtn3 = (ImageButton) findViewById(R.id.imgbtn_trace_type);
        imgbtn4 = (ImageButton) findViewById(R.id.imgbtn_front_back);
        layout1 = findViewById(R.id.ly_left_right);
        layout2 = findViewById(R.id.ly_skin);
        layout3 = findViewById(R.id.ly_trace_type);
        layout4 = findViewById(R.id.ly_front_back);

        //初始化下拉列表
        getAdapter();

    }

    // 获取ListView的adapter
    private void getAdapter() {

        // Builds one ListView per popup list and attaches a toggle handler to each image button.
        // Popup sizes are read from the anchor layout at tap time, when it has been laid out; the
        // height is entry count times the layout height, e.g. 3 view names at a 60-pixel row give
        // 180 pixels.
        adapter1 = new DropdownAdapter1(this, getData1());
        ListView listView = new ListView(this);
        listView.setAdapter(adapter1);

        imgbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap creates the window from layout1's size; later taps toggle it,
                // showing it under the left/right field Floatingpoint4.
                if (pop1 == null) {
                    // new一个popupWindow
                    pop1 = new PopupWindow(listView, layout1.getWidth(), name1.size() * layout1.getHeight());
                    // 展示在按钮下方
                    pop1.showAsDropDown(layout1);
                    pop1.dismiss();
                } else if (pop1.isShowing()) {
                    pop1.dismiss();
                } else {
                    pop1.showAsDropDown(Floatingpoint4);
                }
            }

        });

        // Skin popup fed by getData2; its rows write into Floatingpoint5, whose text onClick looks
        // up in name2 to get the skin number.
        adapter2 = new DropdownAdapter2(this, getData2());
        ListView listView1 = new ListView(this);
        listView1.indexOfChild(Floatingpoint5);


        listView1.setAdapter(adapter2);

        imgbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy create-then-toggle pattern as the first popup, sized from layout2 and
                // name2's seven entries.
                if (pop2 == null) {
                    pop2 = new PopupWindow(listView1, layout2.getWidth(), name2.size() * layout2.getHeight());
                    pop2.showAsDropDown(layout2);
                } else if (pop2.isShowing()) {
                    pop2.dismiss();
                } else {
                    pop2.showAsDropDown(Floatingpoint5);

                }
            }

        });

        // Trace-type popup; the order of name3 defines the traceType numbers sent and received.
        adapter3 = new DropdownAdapter3(this, getData3());
        ListView listView2 = new ListView(this);
        listView2.setAdapter(adapter3);

        imgbtn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Created once from layout3's size, then toggled under Floatingpoint6 on later
                // taps.
                if (pop3 == null) {
                    // new一个popupWindow
                    pop3 = new PopupWindow(listView2, layout3.getWidth(), name3.size() * layout3.getHeight());
                    // 展示在按钮下方
                    pop3.showAsDropDown(layout3);
                } else if (pop3.isShowing()) {
                    pop3.dismiss();
                } else {
                    pop3.showAsDropDown(Floatingpoint6);
                }
            }

        });

        // Front/back view popup; onClick translates its two texts into t&b values by literal
        // comparison.
        adapter4 = new DropdownAdapter4(this, getData4());
        ListView listView3 = new ListView(this);
        listView3.setAdapter(adapter4);

        imgbtn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Created once from layout4's size, then toggled under Floatingpoint7 on later
                // taps.
                if (pop4 == null) {
                    // new一个popupWindow
                    pop4 = new PopupWindow(listView3, layout4.getWidth(), name4.size() * layout4.getHeight());
                    // 展示在按钮下方
                    pop4.showAsDropDown(layout4);
                } else if (pop4.isShowing()) {
                    pop4.dismiss();
                } else {
                    pop4.showAsDropDown(Floatingpoint7);
                }
            }

        });

    }

    /**
     * Each call replaces name1 with a fresh list; getAdapter calls it once, so the popup height
     * and the adapter use the same list.
     */
    public List<String> getData1() {
        name1 = new ArrayList<String>();
        name1.add("奥迪拐角视角");
        name1.add("丰田地面视角");
        name1.add("奔驰3立面视角");
        return name1;
    }

    /**
     * Positions here are the skin numbers in both directions: onClick sends the index of the
     * matching text, and onCarStatusResult shows name2.get(skin), so skin 5 shows the 1920*720
     * entry.
     */
    public List<String> getData2() {
        name2 = new ArrayList<String>();
        name2.add("奥迪800*480界面");
        name2.add("丰田720*480界面");
        name2.add("奔驰800*480界面");
        name2.add("奥迪720*480界面");
        name2.add("奔驰新1024*480界面");
        name2.add("奔驰新1920*720界面");
        name2.add("奔驰新1024*600界面");
        return name2;
    }

    /**
     * Positions here are the traceType numbers in both directions, 0 to 4.
     */
    public List<String> getData3() {
        name3 = new ArrayList<String>();
        name3.add("奥迪风格");
        name3.add("丰田风格");
        name3.add("无轨迹(倒车标尺线)");
        name3.add("奔驰风格(老)");
        name3.add("奔驰风格(17)");
        return name3;
    }

    /**
     * For display only: onClick maps these texts to t&b by literal comparison, so the first entry
     * sends 1 and the second sends 0, the reverse of their positions.
     */
    public List<String> getData4() {
        name4 = new ArrayList<String>();
        name4.add("原图视角");
        name4.add("奥迪视角");
        return name4;
    }

    /**
     * Set and query build a JSON object and pass its text to CarSettingThreadService; back closes
     * the screen.
     */
    @Override
    public void onClick(View v) {
        JSONObject json = new JSONObject();
        switch (v.getId()) {
            case R.id.btn_set:
                try {
                    // Sends the index of the skin text in name2; with no match the key is left
                    // out, and since the entries are distinct at most one index matches.
                    for (int j = 0; j < name2.size(); j++) {
                        if (Floatingpoint5.getText().toString().equals(name2.get(j))) {
                            json.put("skin", j);
                        }
                    }
                    // The four trace fields must hold decimal integers. Integer.valueOf throws
                    // NumberFormatException on empty or non-numeric text; nothing is sent then.
                    json.put("traceRatio", Integer.valueOf(Floatingpoint.getText().toString()));
                    json.put("traceWheelbase", Integer.valueOf(Floatingpoint1.getText().toString()));
                    json.put("traceTread", Integer.valueOf(Floatingpoint2.getText().toString()));
                    json.put("traceBefore", Integer.valueOf(Floatingpoint3.getText().toString()));
                    json.put("fbParam", Floatingpoint8.getText().toString());
                    // The raw text is put first and replaced by 0, 1 or 2 when it is one of the
                    // three view names, so any other text is sent as a string.
                    json.put("l&r", Floatingpoint4.getText().toString());
                    if (Floatingpoint4.getText().toString().equals("奥迪拐角视角")) {
                        json.put("l&r", 0);
                    } else if (Floatingpoint4.getText().toString().equals("丰田地面视角")) {
                        json.put("l&r", 1);
                    } else if (Floatingpoint4.getText().toString().equals("奔驰3立面视角")) {
                        json.put("l&r", 2);
                    }
                    // 下拉框位置换算为设备的canType编号
                    json.put("canType", Hostboxcandecodingspin.getSelectedItemPosition());
                    // Worked cases: position 21 sends 60, 22 sends 99, positions 15 to 20 send
                    // position plus 5 (17 gives 22), and 0 to 14 send the position itself. The
                    // bound of 30 lies past the last entry, so only 15 to 20 reach the third
                    // branch.
                    if (Hostboxcandecodingspin.getSelectedItemPosition() == 21) {
                        json.put("canType", 60);
                    } else if (Hostboxcandecodingspin.getSelectedItemPosition() == 22) {
                        json.put("canType", 99);
                    } else if (Hostboxcandecodingspin.getSelectedItemPosition() > 14 && Hostboxcandecodingspin.getSelectedItemPosition() < 30) {
                        json.put("canType", Hostboxcandecodingspin.getSelectedItemPosition() + 5);
                    }
                    // Any text other than the two view names leaves t&b out of the message.
                    if (Floatingpoint7.getText().toString().equals("原图视角")) {
                        json.put("t&b", 1);
                    } else if (Floatingpoint7.getText().toString().equals("奥迪视角")) {
                        json.put("t&b", 0);
                    }
                    // traceType is the index of the text in name3, left out when nothing matches.
                    for (int i = 0; i < name3.size(); i++) {
                        if (Floatingpoint6.getText().toString().equals(name3.get(i))) {
                            json.put("traceType", i);
                        }
                    }
                    Log.e(TAG, json.toString());
                    String carSetting = json.toString();
                    // Strips the outer braces of the object text and rebuilds it with set:0 as its
                    // first member, e.g. {"a":1} becomes {"set":0,"a":1}; the object is never
                    // empty here because the integer fields were already put.
                    carSetting = carSetting.substring(1, carSetting.length() - 1);
                    carSetting = "{\"set\":0," + carSetting + "}";
                    Log.e(TAG, carSetting);

                    // The finished text is handed over as a plain string.
                    new CarSettingThreadService().startActionCarSetting(carSetting);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "参数必须为整数！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_query:
                try {
                    // A query carries only get:0; the screen is filled when a
                    // CarSettingSocketMessage is posted and onCarStatusResult handles it.
                    json.put("get", 0);
                    new CarSettingThreadService().startActionCarQuery(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageView_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the subscriber is registered at most once
        // and only receives events while in the foreground; EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which lets this method write views directly.
     * The result text is parsed with fastjson into a map, and the screen is updated only when
     * Utils.isNullOrEmpty reports the map as having content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarStatusResult(CarSettingSocketMessage result) {
        Log.e(TAG, "onCarStatusResult :" + result.getResult());
        Map<String, Object> carSettingResult = JSON.parseObject(result.getResult());
        if (!Utils.isNullOrEmpty(carSettingResult)) {
            // Each key must be present with an integer value: a missing key becomes the text
            // "null", and parseInt then throws a NumberFormatException that is not caught here.
            int skin = Integer.parseInt(String.valueOf(carSettingResult.get("skin")));
            int candeco = Integer.parseInt(String.valueOf(carSettingResult.get("canType")));
            int base = Integer.parseInt(String.valueOf(carSettingResult.get("traceWheelbase")));
            int tread = Integer.parseInt(String.valueOf(carSettingResult.get("traceTread")));
            int before = Integer.parseInt(String.valueOf(carSettingResult.get("traceBefore")));
            int ratio = Integer.parseInt(String.valueOf(carSettingResult.get("traceRatio")));
            int left = Integer.parseInt(String.valueOf(carSettingResult.get("l&r")));
            int right = Integer.parseInt(String.valueOf(carSettingResult.get("t&b")));
            int traceType = Integer.parseInt(String.valueOf(carSettingResult.get("traceType")));
            String fbParam = String.valueOf(carSettingResult.get("fbParam"));

            // 设备的canType编号换算为下拉框位置
            if (candeco == 60) {
                // Inverse of the onClick mapping: 60 gives 21, 99 gives 22, 20 to 25 give 15 to 20
                // (22 gives 17), and values below 20 stay as they are.
                candeco = 21;
            } else if (candeco == 99) {
                candeco = 22;
            } else if (candeco >= 20) {
                candeco -= 5;
            }

            // The resulting position must lie in the spinner's range 0 to 22.
            Hostboxcandecodingspin.setSelection(candeco);
            Floatingpoint.setText(Integer.toString(ratio));
            Floatingpoint1.setText(Integer.toString(base));
            Floatingpoint2.setText(Integer.toString(tread));
            Floatingpoint3.setText(Integer.toString(before));
            Floatingpoint8.setText(fbParam);
            // left holds the l&r number; values other than 0, 1 and 2 leave the field's current
            // text in place.
            if (left == 0) {
                Floatingpoint4.setText("奥迪拐角视角");
            } else if (left == 1) {
                Floatingpoint4.setText("丰田地面视角");
            } else if (left == 2) {
                Floatingpoint4.setText("奔驰3立面视角");
            }
            // skin indexes name2 directly, so it must be 0 to 6.
            Floatingpoint5.setText(name2.get(skin));
            if (traceType == 0) {
                Floatingpoint6.setText("奥迪风格");
            } else if (traceType == 1) {
                Floatingpoint6.setText("丰田风格");
            } else if (traceType == 2) {
                Floatingpoint6.setText("无轨迹(倒车标尺线)");
            } else if (traceType == 3) {
                Floatingpoint6.setText("奔驰风格");
            }

            // The final trace-type text comes from name3.get(traceType), the list onClick
            // searches, so the number round-trips; traceType must be 0 to 4.
            Floatingpoint6.setText(name3.get(traceType));

            // right holds the t&b number, mapped back with the same pairing onClick uses: 1 shows
            // the first name4 text and 0 the second.
            if (right == 1) {
                Floatingpoint7.setText("原图视角");
            } else if (right == 0) {
                Floatingpoint7.setText("奥迪视角");
            }
        }
    }

    /**
     * Rows of the left/right popup: each getView inflates a fresh list_row without reusing
     * convertView, and touching a row copies its text into Floatingpoint4 and closes pop1.
     */
    class DropdownAdapter1 extends BaseAdapter {
        private Context mContext;
        private List<String> itemList;
        private TextView tv_content;
        private LayoutInflater layoutInflater;

        public DropdownAdapter1(final Context context, List<String> itemList) {
            mContext = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.list_row, null);

            tv_content = (TextView) view.findViewById(R.id.text_row);
            final String editContent = itemList.get(position).toString();
            tv_content.setText(itemList.get(position).toString());
            // Acts on the first touch event the row receives rather than on a completed click, and
            // returns false so the event is not consumed.
            tv_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Floatingpoint4.setText(editContent);
                    pop1.dismiss();
                    return false;
                }
            });

            return view;
        }

        /**
         * getView reads itemList itself, so nothing in this class relies on getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Same row behavior as DropdownAdapter1, writing the skin field Floatingpoint5 and closing
     * pop2.
     */
    class DropdownAdapter2 extends BaseAdapter {
        private Context mContext;
        private List<String> itemList;
        private TextView tv_content;
        private LayoutInflater layoutInflater;

        public DropdownAdapter2(final Context context, List<String> itemList) {
            mContext = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.list_row, null);

            tv_content = (TextView) view.findViewById(R.id.text_row);
            final String editContent = itemList.get(position).toString();
            tv_content.setText(itemList.get(position).toString());
            tv_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Floatingpoint5.setText(editContent);
                    pop2.dismiss();
                    return false;
                }
            });
            return view;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Inflates list_rows and its text_rows view instead of list_row; a touched row sets
     * Floatingpoint6 and closes pop3.
     */
    class DropdownAdapter3 extends BaseAdapter {
        private Context mContext;
        private List<String> itemList;
        private TextView tv_content;
        private LayoutInflater layoutInflater;

        public DropdownAdapter3(final Context context, List<String> itemList) {
            mContext = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.list_rows, null);
            tv_content = (TextView) view.findViewById(R.id.text_rows);
            final String editContent = itemList.get(position).toString();
            tv_content.setText(itemList.get(position).toString());
            tv_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Floatingpoint6.setText(editContent);
                    pop3.dismiss();
                    return false;
                }
            });
            return view;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Works like DropdownAdapter3, for the front/back field Floatingpoint7 and pop4.
     */
    class DropdownAdapter4 extends BaseAdapter {
        private Context mContext;
        private List<String> itemList;
        private TextView tv_content;
        private LayoutInflater layoutInflater;

        public DropdownAdapter4(final Context context, List<String> itemList) {
            mContext = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.list_rows, null);
            tv_content = (TextView) view.findViewById(R.id.text_rows);
            final String editContent = itemList.get(position).toString();
            tv_content.setText(itemList.get(position).toString());
            tv_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Floatingpoint7.setText(editContent);
                    pop4.dismiss();
                    return false;
                }
            });
            return view;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

    }

    /**
     * ************** Hostboxcandecoding Spinner Listener ****************
     */
    class CameraSpinnerSelected implements AdapterView.OnItemSelectedListener {
        /**
         * Maps the spinner position to a row of list and copies the row's nine strings into the
         * nine fields in order. Positions 0 to 15 use the same row number, 20 to 22 subtract 4 to
         * reach rows 16 to 18, and 16 to 19 fall back to row 0; position 21, for example, reads
         * row 17.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (position > 15) {
                if (position == 20 || position == 21 || position == 22) {
                    position -= 4;
                } else {
                    position = 0;
                }
            }
            // After the adjustment the index is always 0 to 18, within list's 19 rows.
            String[] selectedString = list.get(position);
            Floatingpoint.setText(selectedString[0]);
            Floatingpoint1.setText(selectedString[1]);
            Floatingpoint2.setText(selectedString[2]);
            Floatingpoint3.setText(selectedString[3]);
            Floatingpoint4.setText(selectedString[4]);
            Floatingpoint5.setText(selectedString[5]);
            Floatingpoint6.setText(selectedString[6]);
            Floatingpoint7.setText(selectedString[7]);
            Floatingpoint8.setText(selectedString[8]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Both callbacks are empty, so a spinner using this listener ignores selection changes.
     */
    class DateSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
