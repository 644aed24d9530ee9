/*
 * Shows vehicle status: onCreateView inflates the layout, binds its views and wires three buttons
 * that swap the bottom bar background and toggle between the picture panel and the text panel.
 * While resumed, it subscribes to CarStatusMessage on EventBus, and each non-empty JSON result
 * updates the latitude, longitude and ACC text. It also pins the gauge pointer at a fixed angle
 * and prepares a pulsing alpha animation that setCarWheel applies to wheel images.
 */
package com.norvaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvaro.car.R;
import com.norvaro.message.eventbus.CarStatusMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabCarStatusFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "TabCarStatusFragment";

    private InputStream inputStream;
    private Socket socket;
    private OutputStream outputStream;
    private AlphaAnimation alphaAnimation1;
    private RotateAnimation rotateAnimation;
    private String[] sourceStrArray;
    private ImageView CarLock;
    private ImageView[] ivCarWheels;
    private ImageView carwheel1, carwheel2, carwheel3, carwheel4;

    private LinearLayout mLayoutBottom, mLayoutTuXiang, layoutZhizhen;
    private ScrollView mLayoutWenZi;
    private ImageView mImgCarLeft, mImgCarRight, mImgCarTrunk, mImgCarHead, mImgLeft, mImgRight;
    private TextView mTvStatus, mTvJingdu, mTvWeidu, textview, textview2, textViews, mTvDir, mTvAngle, mTvDoor, mTvLock, mTvAcc, mTvSudu, mTvZhendong, mTvRadar, mTvCarPower, mTvCarOil, mTvCarMileage, mTvOnline, mTvGpsinfo;
    private TextView mTvDangwei, mTvInfo, mTvStall, mTvSpeed;
    private Button mBtnDangwei;

    private Spinner spinner;
    private static boolean doubleFlash = false;
    private String[] Hbj;
    /**
     * Used as both the start and end angle of the pointer rotation, so the pointer sits at -28
     * degrees.
     */
    private float currentDegree = -28;
    private float endDegree = 0;
    private View view;

    /**
     * 16 drawables in the order of their four-digit binary suffixes, so index n has suffix n
     * written in binary, e.g. 5 is car_0101_left.
     */
    private int mImageCarLeft[] = {
            R.drawable.car_0000_left,
            R.drawable.car_0001_left,
            R.drawable.car_0010_left,
            R.drawable.car_0011_left,
            R.drawable.car_0100_left,
            R.drawable.car_0101_left,
            R.drawable.car_0110_left,
            R.drawable.car_0111_left,
            R.drawable.car_1000_left,
            R.drawable.car_1001_left,
            R.drawable.car_1010_left,
            R.drawable.car_1011_left,
            R.drawable.car_1100_left,
            R.drawable.car_1101_left,
            R.drawable.car_1110_left,
            R.drawable.car_1111_left
    };

    /**
     * Same 16-entry ordering as mImageCarLeft, for the right side.
     */
    private int mImageCarRight[] = {
            R.drawable.car_0000_right,
            R.drawable.car_0001_right,
            R.drawable.car_0010_right,
            R.drawable.car_0011_right,
            R.drawable.car_0100_right,
            R.drawable.car_0101_right,
            R.drawable.car_0110_right,
            R.drawable.car_0111_right,
            R.drawable.car_1000_right,
            R.drawable.car_1001_right,
            R.drawable.car_1010_right,
            R.drawable.car_1011_right,
            R.drawable.car_1100_right,
            R.drawable.car_1101_right,
            R.drawable.car_1110_right,
            R.drawable.car_1111_right
    };

    /**
     * Four drawables ordered by their two-digit binary suffixes, 00 through 11.
     */
    private int mImageCarWheel[] = {
            R.drawable.car_wheel_00,
            R.drawable.car_wheel_01,
            R.drawable.car_wheel_10,
            R.drawable.car_wheel_11
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status, container, false);
        mLayoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);//整个界面底部的布局

        view.findViewById(R.id.btn_cheliangbufang).setOnClickListener(this);
        view.findViewById(R.id.btn_shigujinggao).setOnClickListener(this);
        view.findViewById(R.id.btn_wenzizhuangtai).setOnClickListener(this);

        layoutZhizhen = (LinearLayout) view.findViewById(R.id.zhizhen);//布局仪表盘指针
        mBtnDangwei = (Button) view.findViewById(R.id.button_dangwei);//档位
        mTvJingdu = (TextView) view.findViewById(R.id.tv_jingdu);//经度
        mTvWeidu = (TextView) view.findViewById(R.id.tv_weidu);//纬度
        textview = (TextView) view.findViewById(R.id.textView);//定位状态
        textview2 = (TextView) view.findViewById(R.id.textView4);//里程
        textViews = (TextView) view.findViewById(R.id.textViews);//串口状态

        mImgCarLeft = (ImageView) view.findViewById(R.id.img_car_left);//车辆图片
        mImgCarRight = (ImageView) view.findViewById(R.id.img_car_right);//车辆图片
        mImgCarTrunk = (ImageView) view.findViewById(R.id.img_car_trunk);//车辆图片
        mImgCarHead = (ImageView) view.findViewById(R.id.img_car_head);//车辆图片
        mImgLeft = (ImageView) view.findViewById(R.id.img_left);//车向左箭头
        mImgRight = (ImageView) view.findViewById(R.id.img_right);//车向右箭头

        ivCarWheels = new ImageView[4];
        ivCarWheels[0] = (ImageView) view.findViewById(R.id.carwheel1);//车轮
        ivCarWheels[1] = (ImageView) view.findViewById(R.id.carwheel2);//车轮
        ivCarWheels[2] = (ImageView) view.findViewById(R.id.carwheel3);//车轮
        ivCarWheels[3] = (ImageView) view.findViewById(R.id.carwheel4);//车轮

        CarLock = (ImageView) view.findViewById(R.id.lock);//车轮锁，有无供电
        mTvStall = (TextView) view.findViewById(R.id.tv_dangwei);//档位状态
        mTvSpeed = (TextView) view.findViewById(R.id.tv_chesu);//车速

        mTvDangwei = (TextView) view.findViewById(R.id.textview_dangwei);//档位
        mTvDir = (TextView) view.findViewById(R.id.tv_zhuanxiangdeng);//左右转向灯
        mTvAngle = (TextView) view.findViewById(R.id.tv_zhuanxiangjiaodu);//转向角
        mTvDoor = (TextView) view.findViewById(R.id.tv_chemen);//车门
        mTvLock = (TextView) view.findViewById(R.id.tv_car_lock);//车轮锁，有无供电
        mTvAcc = (TextView) view.findViewById(R.id.tv_acczhuangtai);//acc点火状态
        mTvSudu = (TextView) view.findViewById(R.id.tv_jiasuduchuanganqi);//加速度传感器
        mTvZhendong = (TextView) view.findViewById(R.id.tv_zhendongchuanganqi);//震动传感器
        mTvRadar = (TextView) view.findViewById(R.id.tv_leidaxinxi);//雷达信息
        mTvCarPower = (TextView) view.findViewById(R.id.tv_car_power);//车辆电池
        mTvCarOil = (TextView) view.findViewById(R.id.tv_car_oil);//车辆油箱
        mTvCarMileage = (TextView) view.findViewById(R.id.tv_car_mileage);//车辆里程
        mTvOnline = (TextView) view.findViewById(R.id.tv_zaixianzhuangtai);//在线状态
        mTvGpsinfo = (TextView) view.findViewById(R.id.tv_leidaxinxi);//gps信息

        mLayoutTuXiang = (LinearLayout) view.findViewById(R.id.layout_tuxiang);//车辆状态大图
        mLayoutWenZi = (ScrollView) view.findViewById(R.id.layout_wenzi);//文字状态信息

        //设置动画效果
        rotateAnimation = new RotateAnimation(currentDegree, currentDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        layoutZhizhen.startAnimation(rotateAnimation);

        // Fades from 0.1 to full opacity in 1 s and back, repeating without end (-1), so one pulse
        // cycle lasts 2 s.
        alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation1.setDuration(1000);//动画时间
        alphaAnimation1.setFillAfter(false);
        alphaAnimation1.setFillBefore(true);
        alphaAnimation1.setRepeatCount(-1);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume; status results posted while paused are not
        // delivered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cheliangbufang:
                // Each of the first two buttons only swaps the bottom bar background and changes
                // no panel.
                mLayoutBottom.setBackground(getResources().getDrawable(R.drawable.cheliangbufanged_wzzt));
                break;
            case R.id.btn_shigujinggao:
                mLayoutBottom.setBackground(getResources().getDrawable(R.drawable.shigujinggaoed_txzt));
                break;
            case R.id.btn_wenzizhuangtai:
                // Toggles which panel is shown; the background reflects the panel that is now
                // visible.
                if (mLayoutWenZi.getVisibility() == View.GONE) {
                    mLayoutWenZi.setVisibility(View.VISIBLE);
                    mLayoutTuXiang.setVisibility(View.GONE);
                    mLayoutBottom.setBackground(getResources().getDrawable(R.drawable.wenzizhuangtaied));
                } else {
                    mLayoutWenZi.setVisibility(View.GONE);
                    mLayoutTuXiang.setVisibility(View.VISIBLE);
                    mLayoutBottom.setBackground(getResources().getDrawable(R.drawable.tuixiangzhuangtaied));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Values of 0 or less, and of 30 or more, hide the image; values from 1 to 20 set the drawable
     * and start the pulse; 21 to 29 leave it visible with its current image, e.g. 25 only shows
     * it.
     */
    private void setCarWheel(ImageView fragment, final int id, int myCarWheel) {

        if (myCarWheel > 0) {
            fragment.setVisibility(View.VISIBLE);

            if (myCarWheel >= 30) {
                fragment.setVisibility(View.INVISIBLE);
            } else if (myCarWheel <= 20) {
                fragment.setBackgroundResource(id);
                fragment.startAnimation(alphaAnimation1);
                fragment.setImageResource(id);
            }
        } else {
            fragment.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarStatusResult(CarStatusMessage carStatusMessage) {
        // An empty result is the poll's failure signal; the last status stays shown.
        String jsonString = carStatusMessage.getResult();
        // jsonString must not be null; an empty string returns before parsing.
        if (jsonString.isEmpty()) return;
        JSONObject carStatusData = JSON.parseObject(jsonString);
        // The "data" object carries the lat and lng; without it, the coordinates keep their last
        // text.
        JSONObject gps = carStatusData.getJSONObject("data");
        if (gps != null) {
            mTvWeidu.setText("纬度: " + gps.getString("lat"));
            mTvJingdu.setText("经度: " + gps.getString("lng"));
        }
        // 以sensor的第一位作为ACC状态
        String sensor = String.valueOf(carStatusData.get("sensor"));
        if (sensor.length() >= 3) {
            mTvAcc.setText(sensor.substring(0, 1).equals("1") ? "ACC: 开" : "ACC: 关");
        }
    }
}
