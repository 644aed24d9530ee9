/*
 * Builds a single RecyclerView of five placeholder video rows and five sample users, with rows
 * that can be dragged through ItemTouchHelper. onCreateView fills the data lists first, and then
 * initView inflates the layout, sets the video adapter on the list and attaches two touch helpers
 * to it. One helper wraps the video adapter and the other wraps a user adapter that is handed the
 * sample users. Drags started through onStartDrag go to the user adapter's helper. A nested layout
 * manager makes the list as tall as its first row.
 */
package com.norvaro.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.norvaro.http.api.model.entity.VehiclesShareUserInfo;

import com.norvaro.adapter.UserAdapter;
import com.norvaro.adapter.VideoListTestAdapter;
import com.norvaro.car.R;
import com.norvaro.help.OnStartDragListener;
import com.norvaro.help.SimpleItemTouchHelperCallback;
import com.norvaro.ui.CircleProgressBar;
import com.norvaro.ui.MyScrollview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RecyclerViewFragment extends Fragment implements OnStartDragListener {
    /**
     * Passed to the video adapter once in initView, so it must be set before the view is created
     * to take effect.
     */
    public static String day = "";

    private final String TAG = "TabVideoFragment";
    private Context context;
    private LinearLayout Linarbar;
    public MyScrollview scrollView;
    private RecyclerView mRecyclerView;
    private LinearLayout mLayoutTitleBar;
    private RelativeLayout shipin;
    private LinearLayout mLayoutSelectTime;
    private TextView tv_time1;
    private TextView tv_time2;
    private ImageView img_loadview;
    private LinearLayout mlayout_liuhang;
    private ImageView img_playvideo;
    private LinearLayout mLayoutSelectVideo;
    private LinearLayout mLayoutSet;
    private LinearLayout mLayoutBtn6;
    private SurfaceView mPreview;
    private Button mBtnLiulu;
    private SeekBar mSeekBarShengyin;
    private SeekBar mSeekBarLiangdu;
    private LinearLayout video_control_lay;
    private AudioManager audiomanage;
    private int currentVolume;
    private int brightness;
    private View view;

    public static final int CMD_CD = 1;
    public static final int CMD_RD = 2;
    public static final int CMD_RM = 3;

    private VideoListTestAdapter adapter;
    private List<Map<String, Object>> mHistoryList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mLocalFileList = new ArrayList<Map<String, Object>>();

    private UserAdapter mAdapter;
    /**
     * Replaced on every onCreateView, and the user adapter gets this same list object.
     */
    public List<VehiclesShareUserInfo> mUserList;
    //拖动排序
    private ItemTouchHelper mItemTouchHelper;

    private SimpleDateFormat sdf;

    private SurfaceHolder holder;

    //video
    private int mVideoWidth;
    private int mVideoHeight;

    private int length;

    private CircleProgressBar bar;

    public boolean isVisible;

    public RecyclerViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lists are rebuilt on each view creation, so sample rows never pile up across
        // recreations.
        mHistoryList = new ArrayList<Map<String, Object>>();
        mLocalFileList = new ArrayList<Map<String, Object>>();
        mUserList = new ArrayList<VehiclesShareUserInfo>();
        // Five rounds: mHistoryList gets maps from {"0"=0} to {"4"=4}, and the users get mobiles
        // from "1230" to "1234".
        for (int i = 0; i < 5; i++) {
            Map<String, Object> listitem = new HashMap<>();
            listitem.put(Integer.toString(i), i);
            mHistoryList.add(listitem);

            VehiclesShareUserInfo VehiclesShareUserInfo = new VehiclesShareUserInfo();
            String tmp = "123" + Integer.toString(i);
            VehiclesShareUserInfo.setMobile(tmp);
            VehiclesShareUserInfo.setNickname("haha");
            VehiclesShareUserInfo.setUserId("dd");
            mUserList.add(VehiclesShareUserInfo);
        }

        // Runs after the lists are filled, because initView hands them to the adapters.
        initView(inflater, container);

        return view;

    }


    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.activity_recyclerview, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_video_list);
        mRecyclerView.setLayoutManager(new MyLayoutManager(context));
        adapter = new VideoListTestAdapter(context);
        // Callbacks from this helper reach the video adapter through
        // SimpleItemTouchHelperCallback.
        ItemTouchHelper.Callback videoCallback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper videoTouchHelper = new ItemTouchHelper(videoCallback);
        videoTouchHelper.attachToRecyclerView(mRecyclerView);
        // The data is given before setAdapter, so the first layout already has the five rows.
        adapter.setNetData(day,mHistoryList);
        mRecyclerView.setAdapter(adapter);

        // The fragment goes in as an OnStartDragListener, so a drag can come back through
        // onStartDrag.
        mAdapter = new UserAdapter(context, this);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        // A second helper on the same RecyclerView, which is the one onStartDrag uses while the
        // list shows the video adapter.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Assigned after the helper is attached, and this adapter is never set on a RecyclerView
        // here.
        mAdapter.mItems = mUserList;
    }

    /**
     * Returns false for every key, reporting each one as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    public void scrolltest() {
        int h1 = Linarbar.getHeight();
        int h2 = mLayoutTitleBar.getHeight();
        int h3 = shipin.getHeight();
        int h4 = mLayoutSelectTime.getHeight();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void playVideo(String url) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Sizes the list to the full width from the parent's spec and to the height of row 0 alone.
     */
    class MyLayoutManager extends LinearLayoutManager {
        public MyLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // With zero items there is no row 0 to fetch, so the default measurement runs instead.
            if (state.getItemCount() == 0) { // 这里保证当数据删除完时不会报错
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }
            // Only row 0 is measured: if it comes to 120 px, the list is 120 px high whatever the
            // item count.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                // The width is taken straight from the spec's size, whatever the spec's mode.
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                int measuredHeight = view.getMeasuredHeight();
                setMeasuredDimension(measuredWidth, measuredHeight); // 这里将item的高度复制给recyclerview的高度
            }
        }
    }

}
