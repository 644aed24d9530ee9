/*
 * Drives a media tab that shows three kinds of video: a live stream, recordings listed by a remote
 * device, and files from a local folder on external storage. Clicks in onClick set mVideoType and
 * choose which of the two JzvdStd players is visible, and playVideo then starts the live player or
 * loads a path into the file player. Remote listing, playback and delete requests go out as small
 * JSON commands through SocketServerAsyncTask. Each reply comes back over EventBus to
 * onAsyncTaskResult, which refreshes mHistoryList and the adapter. The adapter, the TasksManager
 * singleton and FileDownloader share the row holders, so download callbacks update rows by
 * download id, and the static day string ties the chosen date to history paths and download
 * records.
 */
package com.norvaro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.video.jzmedia.JZMediaIjk;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.norvaro.adapter.VideoAdapter;
import com.norvaro.adapter.VideoListAdapter;
import com.norvaro.asynctask.FileServerSocketMessage;
import com.norvaro.asynctask.SocketServerAsyncTask;
import com.norvaro.car.R;
import com.norvaro.help.TasksManager;
import com.norvaro.holder.VideoListHolder;
import com.norvaro.model.TasksManagerModel;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.ui.CarDialog;
import com.norvaro.ui.MyScrollview;
import com.norvaro.ui.TimePicker;
import com.norvaro.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles clicks for every control it wires and also implements a draw callback.
 * button_finish is not wired in initView. Its case is reached only through clicks routed from the
 * TimePicker, which receives this fragment as an argument.
 */
public class TabMediaFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnDrawListener {

    private static final String TAG = TabMediaFragment.class.getSimpleName();

    //socket交互指令类型
    public static final int CMD_CD = 1; //改变目录cd
    /**
     * onAsyncTaskResult switches on each reply's getCmdEvent against these codes. A CMD_RD reply
     * matches no case, so it only dismisses the progress dialog and is parsed.
     */
    public static final int CMD_RD = 2; //请求历史视频
    public static final int CMD_RM = 3; //删除视频

    private View view;
    private Button mBtnLiulu;
    //巡航按钮背景图片改变
    private LinearLayout mLayoutTitleBar,mLayoutSelectVideo,mlayout_liuhang,mLayoutSelectTime,mLayoutBtn6;
    private FrameLayout shipin;
    public MyScrollview scrollView;
    /**
     * Kept so the button_finish case can dismiss the picker that layout_selecttime opened; it is
     * null until the first open.
     */
    private TimePicker menuWindow_time;

    //图片加载
    private LinearLayout Linarbar;
    private ImageView img_loadview;

    private RecyclerView mRecyclerView;
    private VideoListAdapter adapter;

    private TextView mTvTimeDay;
    private TextView mTvTimeRange;

    public boolean isVisible;

    /**
     * Each entry is a one-key map from a file name to a value. The CMD_CD reply replaces the whole
     * list object rather than refilling it, so every holder of the old reference has to be handed
     * the new one, as that case does.
     */
    private List<Map<String, Object>> mHistoryList = new ArrayList<>(); //历史视频数据源
    /**
     * Each entry maps one file name to its absolute path; getFileVideo clears and rebuilds it on
     * every local-file view.
     */
    private List<Map<String, Object>> mLocalFileList = new ArrayList<>(); //本地视频数据源
    /**
     * Holds the selected history folder as yyyy-MM-dd text with the dashes removed, and it is set
     * only on button_finish. It prefixes every history path. Being static, it outlives the
     * fragment and starts empty, so before any date is picked a tapped row gives paths "/name".
     */
    public static String day = "";

    private SimpleDateFormat sdf;

    /**
     * Starts as the history type, so the first press of the history or local button leaves the
     * live player alone. The static constants below are set at class initialisation, before this
     * instance field reads one.
     */
    private int mVideoType = VIDEO_TYPE_HISTORY_FILE; //当前显示的视频类型
    //视频类型： 实时视频
    private static int VIDEO_TYPE_REALTIME_VIDEO = 0;
    //视频类型： 历史视频文件
    private static int VIDEO_TYPE_HISTORY_FILE = 1;
    //视频类型： 本地视频文件
    private static int VIDEO_TYPE_LOCAL_FILE = 2;

    /**
     * Both players are set up with this path in initView. The live player keeps it, and the file
     * player's path is replaced in playVideo before it starts.
     */
    private String rtspRealtimePath = "rtsp://127.0.0.1:8554/norvaro";
    private String rtspMediaUrl = "rtsp://127.0.0.1:8555/norvaro";
    /**
     * Rebuilt on every history tap as a local HTTP prefix followed by paths, so day folder D and
     * file f.mp4 give the prefix plus D/f.mp4.
     */
    private String httpMediaUrl;
    /**
     * Holds the relative path day/name of the last tapped row. The delete dialog and the play
     * branch both read it, and it keeps its value after the tap.
     */
    private String paths = "";

    private int mPosition;
    /**
     * A copy of mPosition taken only when a remote delete is confirmed; the CMD_RM reply reads
     * this copy, not mPosition.
     */
    private int mDeletePosition;

    private VideoAdapter.ViewHolder mHolder;

    private AudioManager audiomanage;

    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private boolean misFirst100Persent = false;
    //视频播放类
    JzvdStd jzvdStdRealtime;
    /**
     * The two players are stacked alternatives. Every path that shows one sets the other
     * INVISIBLE, and mVideoType records which one should be visible.
     */
    JzvdStd jzvdStdVideoFile;

    /**
     * Both lists are recreated on every view creation, so a rebuilt view starts with empty history
     * and local rows even though day keeps its last value. The date label starts at today's date
     * and the range label covers the whole day.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mHistoryList = new ArrayList<>();
        mLocalFileList = new ArrayList<>();
        // initView has to run first, because it assigns the two labels that are set on the next
        // lines.
        initView(inflater, container);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        mTvTimeDay.setText(date);
        mTvTimeRange.setText("00:00:00-23:59:59");
        // TasksManager gets only a weak reference, so it does not keep a destroyed fragment
        // reachable.
        TasksManager.getImpl().onCreateNew(new WeakReference<>(this));
        // Registration is matched by the unregister in onDestroy. Socket replies arrive through
        // onAsyncTaskResult while the fragment exists; a view made anew finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }


    /**
     * Inflates without attaching, because the fragment framework adds the returned view itself. It
     * then looks up the views, wires the clicks and the list adapter, and prepares both players
     * with the same live path but different media engines.
     */
    private void initView(LayoutInflater inflater, ViewGroup container){
        view = inflater.inflate(R.layout.fragment_video_jzmedia, container, false);
        shipin = (FrameLayout) view.findViewById(R.id.shipin);
        scrollView = (MyScrollview) view.findViewById(R.id.scrollViews);
        mLayoutTitleBar = (LinearLayout) view.findViewById(R.id.layout_titlebar);
        mLayoutBtn6 = (LinearLayout) view.findViewById(R.id.layout_btn6);
        // This binds the same layout_titlebar view as mLayoutTitleBar, so both fields refer to one
        // view.
        Linarbar = (LinearLayout) view.findViewById(R.id.layout_titlebar);
        mlayout_liuhang = (LinearLayout) view.findViewById(R.id.layout_liuhang);
        mLayoutSelectVideo = (LinearLayout) view.findViewById(R.id.layout_selectvideo);
        mLayoutSelectTime = (LinearLayout) view.findViewById(R.id.layout_selecttime);
        mBtnLiulu = (Button) view.findViewById(R.id.btn_liulu);
        img_loadview = (ImageView) view.findViewById(R.id.imageView_loading);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView_video);
        mTvTimeDay = (TextView) view.findViewById(R.id.textView_time1);
        mTvTimeRange = (TextView) view.findViewById(R.id.textView_time2);

        view.findViewById(R.id.btn_history_video).setOnClickListener(this);
        view.findViewById(R.id.btn_realtime_video).setOnClickListener(this);
        view.findViewById(R.id.btn_local_file_video).setOnClickListener(this);
        view.findViewById(R.id.btn_qianshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_houshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_zuoshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_youshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_neishipin).setOnClickListener(this);
        view.findViewById(R.id.btn_waishipin).setOnClickListener(this);
        img_loadview.setOnClickListener(this);
        shipin.setOnClickListener(this);
        mLayoutSelectTime.setOnClickListener(this);
        mBtnLiulu.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        adapter = new VideoListAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        // Row taps reach recyclerViewListener with the tapped child view; its id is what separates
        // delete, download and play.
        adapter.setOnClick(recyclerViewListener);

        isVisible = false;
        jzvdStdRealtime = (JzvdStd) view.findViewById(R.id.videoplayer_realtime);
        jzvdStdRealtime.setUp(rtspRealtimePath, "实时视频", Jzvd.SCREEN_NORMAL, JZMediaIjk.class);
        jzvdStdVideoFile = (JzvdStd) view.findViewById(R.id.videoplayer_videofile);
        jzvdStdVideoFile.setUp(rtspRealtimePath, "视频文件", Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
    }



    /**
     * Changes the brightness of this activity's window only, not the system setting, and needs the
     * fragment to be attached. A value of -1 restores the system default. Any other value is
     * clamped to at least 1 and scaled from 0–255 to 0–1, so 128 gives about 0.502, and 0 or -5
     * gives 1/255.
     */
    public void changeAppBrightness(Context context, int brightness) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }



    /**
     * Each source button shows the loading image, swaps the title-bar background and sets which
     * player is visible. The six camera buttons and btn_liulu only swap backgrounds and call
     * switchVideo with the index listed on that method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_history_video:
                img_loadview.setVisibility(View.VISIBLE);
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.lishishipin));
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
                mLayoutSelectTime.setVisibility(View.VISIBLE);
                if(mVideoType == VIDEO_TYPE_REALTIME_VIDEO){
                    //隐藏实时视频窗口
                    jzvdStdRealtime.setVisibility(View.INVISIBLE);
                }
                jzvdStdVideoFile.setVisibility(View.VISIBLE);
                mVideoType = VIDEO_TYPE_HISTORY_FILE;
                // Shows the cached history rows for the current day without asking the device
                // again; fresh rows come only after a date is confirmed.
                adapter.setNetData(day, mHistoryList);
                Log.i(TAG,"mHistoryList:"+mHistoryList.size());
                break;
            case R.id.btn_realtime_video:
            switchVideo(7);
                // The live player is shown before the connection check. With no connected device,
                // the player is visible but nothing starts and mVideoType keeps its previous
                // value.
                img_loadview.setVisibility(View.VISIBLE);
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.shishishipin));
                mLayoutSelectVideo.setVisibility(View.INVISIBLE);
                jzvdStdVideoFile.setVisibility(View.INVISIBLE);
                jzvdStdRealtime.setVisibility(View.VISIBLE);
                if (NorvaroNabtoService.norvaroNabtoHasConnectedDevice()) {
                    shipin.setVisibility(View.VISIBLE);
                    // Playback starts only when the mode changes, so pressing live again while
                    // already live does not restart the stream.
                    if (mVideoType != VIDEO_TYPE_REALTIME_VIDEO) {
                        jzvdStdVideoFile.setVisibility(View.INVISIBLE);
                        jzvdStdRealtime.setVisibility(View.VISIBLE);
                            mVideoType = VIDEO_TYPE_REALTIME_VIDEO;
                            playVideo(rtspRealtimePath, "实时视频");
                    }
                } else {
                    Toast.makeText(getActivity(), "请先连接设备", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_local_file_video:
                img_loadview.setVisibility(View.VISIBLE);
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.bendishipin));
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
                mLayoutSelectTime.setVisibility(View.GONE);
                // The adapter gets the current list at once; getFileVideo then clears and refills
                // that same list and hands it over again.
                adapter.setFileData(mLocalFileList);

                if(mVideoType == VIDEO_TYPE_REALTIME_VIDEO){
                    //隐藏实时视频窗口
                    jzvdStdRealtime.setVisibility(View.INVISIBLE);
                }
                jzvdStdVideoFile.setVisibility(View.VISIBLE);
                mVideoType = VIDEO_TYPE_LOCAL_FILE;
                getFileVideo();
                break;
            case R.id.btn_houshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.houshipin));
                switchVideo(1);
                break;
            case R.id.btn_zuoshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.zuoshipin));
                switchVideo(2);
                break;
            case R.id.btn_youshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.youshipin));
                switchVideo(3);
                break;
            case R.id.btn_neishipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.neishipin));
                switchVideo(5);
                break;
            case R.id.btn_waishipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.waishipin));
                switchVideo(4);
                break;
            case R.id.btn_qianshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.qianshipin));
                switchVideo(0);
                break;
            case R.id.btn_liulu:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulued));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.liuluweixuan));
                switchVideo(7);
                break;
            case R.id.shipin:
                if (isVisible) {
                    isVisible = false;
                } else {
                    isVisible = true;
                }
                break;
            //选择时间
            case R.id.layout_selecttime:
                // The picker opens only while a device is connected. It writes the chosen day and
                // range into the two labels passed to it.
                if (NorvaroNabtoService.norvaroNabtoHasConnectedDevice()) {
                    menuWindow_time = new TimePicker(getContext(), mTvTimeDay, mTvTimeRange, this);
                    menuWindow_time.showAtLocation(mLayoutSelectTime, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(getActivity(), "请先连接设备", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.button_finish:
                // Clearing the list before setNetData empties the rows at once; the new rows
                // arrive only with the CMD_CD reply.
                if (mHistoryList != null) {
                    mHistoryList.clear();
                }
                if (menuWindow_time != null) {
                    menuWindow_time.dismiss();
                }
                // Only the day label is read, with its dashes removed, so yyyy-MM-dd text becomes
                // yyyyMMdd; the time-range label is not sent.
                day = mTvTimeDay.getText().toString().replace("-", "");
                adapter.setNetData(day, mHistoryList);

                // The request is a JSON object whose cd key holds the day folder name.
                JSONObject object = new JSONObject();
                try {
                    object.put("cd", day);
                    sendCmdToSocket(CMD_CD, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    //读取各布局的高度
    public void scrolltest() {

        Linarbar.getHeight();
        mLayoutTitleBar.getHeight();
        shipin.getHeight();
        mLayoutSelectTime.getHeight();


    }

    /**
     * Hides the loading image and shows exactly one player. In live mode the path and title are
     * ignored and the live player starts with the path from initView. Otherwise the file player is
     * set up with the given path and started: a local HTTP URL for history, or an absolute file
     * path for local files.
     */
    private void playVideo(String path, String titleName) {
        Log.d(TAG, "playVideo path:" + path + " titleName:" + titleName);
        img_loadview.setVisibility(View.INVISIBLE);

        if(mVideoType == VIDEO_TYPE_REALTIME_VIDEO){
            //播放实时视频
            shipin.setVisibility(View.VISIBLE);
            jzvdStdVideoFile.setVisibility(View.INVISIBLE);
            jzvdStdRealtime.setVisibility(View.VISIBLE);
            jzvdStdRealtime.startVideo();
            Log.d(TAG, "set jzvdStdRealtime visible:" + jzvdStdRealtime.getVisibility());
        }else{
            //播放历史视频或本地视频文件
            Log.d(TAG, "set jzvdStdVideoFile visible layout height:" + jzvdStdVideoFile.getHeight());
            jzvdStdRealtime.setVisibility(View.INVISIBLE);
            jzvdStdVideoFile.setVisibility(View.VISIBLE);
            jzvdStdVideoFile.setUp(path, titleName, Jzvd.SCREEN_NORMAL);
            jzvdStdVideoFile.startVideo();
            Log.d(TAG, "set jzvdStdVideoFile visible:" + jzvdStdVideoFile.getVisibility());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // This is a static call on Jzvd, not on either player field, and it pairs with
        // goOnPlayOnPause in onPause.
        Jzvd.goOnPlayOnResume();
    }

    /**
     * Makes visible only the player that matches mVideoType. The null checks allow a call before
     * initView has assigned the players.
     */
    public void showView(){
        if(mVideoType == VIDEO_TYPE_REALTIME_VIDEO){
            if (jzvdStdRealtime != null) {
                Log.d(TAG,"showView set video view visible");
                jzvdStdRealtime.setVisibility(View.VISIBLE);
            }
        }else{
            if (jzvdStdVideoFile != null) {
                Log.d(TAG,"showView set video view visible");
                jzvdStdVideoFile.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both players whatever the mode; only visibility changes here, and no player method is
     * called. The INVISIBLE read through the instance is the View constant.
     */
    public void hideView(){
        if (jzvdStdRealtime != null) {
            Log.d(TAG,"hideView set video view gone");
            jzvdStdRealtime.setVisibility(jzvdStdRealtime.INVISIBLE);
        }
        if (jzvdStdVideoFile != null) {
            Log.d(TAG,"hideView set video view gone");
            jzvdStdVideoFile.setVisibility(jzvdStdVideoFile.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        Jzvd.goOnPlayOnPause();
    }

    /**
     * Pauses every FileDownloader task, not only the ones started from this tab. Nulling the
     * adapter makes postNotifyDataChanged and any runnable it already queued skip the refresh, and
     * the unregister matches the register in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        adapter = null;
        FileDownloader.getImpl().pauseAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 切换摄像头。
     *
     * @param index 0——前，1——后，2——左，3——右，4——车外，5——车内，7——循环巡视模式
     */
    private void switchVideo(int index) {

    }

    @Override
    public void onDraw() {
    }

    //Recyclerview的监听

    private AdapterView.OnItemClickListener recyclerViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row map comes from the history list in history mode. Every other mode, live
            // included, reads the local list at that position.
            mPosition = position;
            final int key = view.getId();
            Map<String, Object> map;
            String vedioStr = "";
            if(mVideoType == VIDEO_TYPE_HISTORY_FILE){
                map = mHistoryList.get(mPosition);
            }else{
                map = mLocalFileList.get(mPosition);
            }
            final Map<String, Object> finalMap = map;
            // Each row map holds a single entry, so after the loop name is its key and paths is
            // day/name. For local rows, paths serves only as the non-empty check before playing.
            for (final String path : map.keySet()) {
                vedioStr = path + "";
                paths = day + "/" + path;
            }

            final String name = vedioStr;
            Log.d(TAG,"recyclerViewListener: paths:"+paths +" position:"+position);

            // A local file is deleted from storage and the list is rebuilt by rescanning the
            // folder. A remote file gets an rm command whose path has a leading slash, and its row
            // is removed only when the reply reports success.
            if (key == R.id.btn_delete){
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("是否确认删除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(mVideoType == VIDEO_TYPE_LOCAL_FILE){
                                    Utils.deleteFile((String) finalMap.get(name));
                                    getFileVideo();
                                }else{
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("rm", "/" + paths);
                                        mDeletePosition = mPosition;
                                        sendCmdToSocket(CMD_RM, object.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create().show();

            } else if(key == com.norvaro.car.R.id.btn_download){
                // The holder comes from the view tag, and its id is the key into TasksManager. A
                // finished file that still exists is deleted and its row reset to zero progress, a
                // running download is paused, and any other state creates and starts a task.
                if (view.getTag() == null) {
                    return;
                }
                final VideoListHolder holder = (VideoListHolder) view.getTag();
                int status = TasksManager.getImpl().getStatus(holder.id);

                if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) {
                    new File(TasksManager.getImpl().getById(holder.id).getPath()).delete();
                    holder.updateNotDownloaded(0, 0, 0);
                } else if (TasksManager.getImpl().isDownloading(status)) {
                    FileDownloader.getImpl().pause(holder.id);
                } else {

                    TasksManagerModel model = TasksManager.getImpl().getById(holder.id);
                    Log.d(TAG,"recyclerViewListener: model.getPath():"+model.getPath());
                    // setCallbackProgressTimes(100) caps progress callbacks at roughly a hundred
                    // per task. The task is registered and bound to the holder before start, so
                    // callbacks that arrive right after start already have their row.
                    final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                            .setPath(model.getPath())
                            .setCallbackProgressTimes(100)
                            .setListener(taskDownloadListener);

                    TasksManager.getImpl()
                            .addTaskForViewHolder(task);
                    TasksManager.getImpl()
                            .updateViewHolder(holder.id, holder);


                    task.start();
                }
            }else {
                // Nothing plays while paths is empty, which happens only before any row yields a
                // key.
                if (!TextUtils.isEmpty(paths)) {

                    if(mVideoType == VIDEO_TYPE_HISTORY_FILE){
                        JSONObject object = new JSONObject();
                        try {
                            // The rd command is sent, and playback over local HTTP starts at once
                            // without waiting for its reply.
                            object.put("rd", "/" + paths);
                            sendCmdToSocket(CMD_RD, object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A row without a holder tag stops after the rd request, so it gets
                        // neither playback nor highlighting.
                        if (view.getTag() == null) {
                            return;
                        }
                        final VideoListHolder holder = (VideoListHolder) view.getTag();

                        httpMediaUrl = "http://127.0.0.1:8667/" + paths;
                        playVideo(httpMediaUrl, "历史视频 " + paths);
                        adapter.setItemFlags(holder,true);  //播放历史视频高亮显示，其他的不高亮显示
                    }else{
                        //播放本地视频
                        playVideo((String) finalMap.get(name), "本地视频 " + name);
                    }
                }
            }
        }
    };

    /**
     * One listener serves every download task started from rows. checkCurrentHolder returns the
     * task's tagged holder only while that holder's id still equals the task's download id, so a
     * holder now bound to another file gets no updates.
     */
    private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        private VideoListHolder checkCurrentHolder(final BaseDownloadTask task) {
            final VideoListHolder tag = (VideoListHolder) task.getTag();
            if (tag.id != task.getDownloadId()) {
                return null;
            }

            return tag;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloading(FileDownloadStatus.pending, soFarBytes
                    , totalBytes);
            tag.tvVideoFileName.setText(R.string.tasks_manager_demo_status_pending);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloading(FileDownloadStatus.connected, soFarBytes
                    , totalBytes);
            // The row's delete control stays disabled from connect through progress. Pause and
            // completion re-enable it, and error leaves it untouched.
            tag.tvDelete.setEnabled(false);
            tag.tvVideoFileName.setText(R.string.tasks_manager_demo_status_connected);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloading(FileDownloadStatus.progress, soFarBytes
                    , totalBytes);
            tag.tvDelete.setEnabled(false);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            // error takes the byte counts from the task's large-file getters, while paused uses
            // the int counts passed to the callback.
            tag.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
            // Failed, paused and completed tasks are unregistered from TasksManager by download
            // id, so the next tap on that row creates a new task.
            TasksManager.getImpl()
                    .removeTaskForViewHolder(task.getDownloadId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            tag.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
            TasksManager.getImpl()
                    .removeTaskForViewHolder(task.getDownloadId());
            tag.tvDelete.setEnabled(true);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            final VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }
            tag.updateDownloaded();
            TasksManager.getImpl()
                    .removeTaskForViewHolder(task.getDownloadId());
            tag.tvDelete.setEnabled(true);
        }
    };



    /**
     * 手机SD卡上的视频文件的名称
     */
    private void getFileVideo() {
        // The car folder on external storage is created if it is missing, so a fresh folder lists
        // as empty. If it cannot be created, listFiles returns null and the adapter is left
        // holding the just-cleared list without being handed it again.
        File file = new File(Environment.getExternalStorageDirectory() + "/car/");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (mLocalFileList != null) {
            mLocalFileList.clear();
        }
        //发送系统广播,扫描文件
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        // 遍历文件夹中的文件并保存到集合中
        File[] files = file.listFiles();
        if (files != null) {
            // Every entry, subfolders included, becomes a one-key map from name to path. The order
            // is whatever listFiles returns, which is not sorted.
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String filePath = files[i].getPath();
                Map map = new HashMap();
                map.put(fileName, filePath);
                mLocalFileList.add(map);
            }
            adapter.setFileData(mLocalFileList);
        }

    }

    /**
     * Can be called from any thread because the refresh is posted to the UI thread. The adapter is
     * checked again inside the runnable because onDestroy may null it in between, and getActivity
     * must still return an activity when this is called.
     */
    public void postNotifyDataChanged() {
        if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }



    /**
     * 使用asyncTask发送Socket消息，调用JSON命令
     */
    private void sendCmdToSocket(int cmdCode, String cmd) {
        // A new AsyncTask is built for each command, since an AsyncTask instance can run only
        // once. The reply arrives later as an EventBus event, not as a return value.
        SocketServerAsyncTask server = new SocketServerAsyncTask();
        server.execute(new FileServerSocketMessage(cmdCode, cmd));
    }

    /**
     * 接收Socket异步返回的msg消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAsyncTaskResult(FileServerSocketMessage result) {
        // Runs on the main thread, as the subscription requests. Every reply first dismisses the
        // progress dialog, then its result text is parsed by fastjson and used as a map.
        CarDialog.getInstance(getContext()).dismissProgressDialog();
        Map<String,Object> retMap = (Map<String, Object>) JSON.parse(result.getResult());
        int cmdEvent = result.getCmdEvent();
        switch (cmdEvent){
            case CMD_CD:
                // A reply that is empty or lacks the file key shows a toast and keeps the current
                // list, which button_finish has already cleared.
                if (Utils.isNullOrEmpty(retMap) || !retMap.containsKey("file")) {
                   Toast.makeText(getContext(),"没有相关内容",Toast.LENGTH_SHORT).show();
                } else {
                    mHistoryList = (List<Map<String, Object>>) retMap.get("file");
                    Log.i(TAG,"mHistoryList:"+mHistoryList.size());
                    adapter.setNetData(day, mHistoryList);
                    CarDialog.getInstance(getContext()).dismissProgressDialog();
                    // TasksManager gets the same day and list as the adapter, so its download
                    // records line up with the rows just shown.
                    TasksManager.getImpl().initDemo(day, mHistoryList);
                }
                break;
            // Delete result: only a "ret" of 0 removes the row, and the row removed is the one
            // whose delete was confirmed, whatever was tapped since.
            case CMD_RM:
                Log.i(TAG,"getResult:"+(retMap == null ? null : retMap.get("ret")));
                // An empty reply, or any ret other than 0, leaves the list unchanged.
                if (Utils.isNullOrEmpty(retMap) || (Integer) retMap.get("ret") != 0) {

                } else {
                    // Removing the entry and then notifying both the removal and the range from
                    // that position to the end renumbers the later rows. Deleting index 2 of 5
                    // leaves 4 rows and rebinds positions 2 onward.
                    mHistoryList.remove(mDeletePosition);
                    adapter.notifyItemRemoved(mDeletePosition);
                    adapter.notifyItemRangeChanged(mDeletePosition, adapter.getItemCount());
                    Toast.makeText(getContext(), "文件删除成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }





    }



}
