/*
 * Plays video in one of three modes and manages the file list under the player: a realtime RTSP
 * stream, history recordings held by a connected device, and files in the local /car/ directory.
 * onClick switches modes through the string videoType, which steers both the list click handler
 * and which list backs the adapter. The int mVideoType is read only on rotation, to restore the
 * right panels. Picking a date sends a "cd" command through sendCmdToSocket, and replies come back
 * as FileServerSocketMessage events in onAsyncTaskResult, which fill mHistoryList and re-seed
 * TasksManager. Row taps delete, download (taskDownloadListener keeps the row's holder current) or
 * play through IjkVideoView, sharing mPosition, mDeletePosition, paths and the static day between
 * the steps.
 */
package com.norvaro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvaro.activity.MainActivity;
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
import com.norvaro.ui.CircleProgressBar;
import com.norvaro.ui.MyScrollview;
import com.norvaro.ui.TimePicker;
import com.norvaro.utils.Utils;
import com.norvaro.widget.media.AndroidMediaController;
import com.norvaro.widget.media.IjkVideoView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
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

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The three SurfaceHolder.Callback methods only log; playback itself goes through IjkVideoView.
 */
public class TabMediaVideoFragment extends Fragment implements View.OnClickListener,
        SurfaceHolder.Callback {
    private static final String TAG = TabMediaVideoFragment.class.getSimpleName();
    private VideoAdapter.ViewHolder mHolder;

    /**
     * Each history row is a map whose key is the file name. The whole list object is replaced when
     * a CMD_CD reply arrives, which is why the adapter is handed the list again after every reply.
     */
    private List<Map<String, Object>> mHistoryList = new ArrayList<>();
    /**
     * Each local row is a one-key map from file name to full path, rebuilt from scratch by
     * getFileVideo.
     */
    private List<Map<String, Object>> mLocalFileList = new ArrayList<>();
    private static int VIDEO_TYPE_REALTIME_VIDEO = 0;
    private static int VIDEO_TYPE_HISTORY_FILE = 1;
    private static int VIDEO_TYPE_LOCAL_FILE = 2;
    /**
     * Read only by onConfigurationChanged to decide which selector panels reappear in portrait.
     */
    private int mVideoType = VIDEO_TYPE_HISTORY_FILE;
    /**
     * Loopback RTSP address played when realtime mode is chosen, and again by startCurrentVideo.
     */
    private String rtspRealtimePath = "rtsp://127.0.0.1:8554/norvaro";
    private String rtspMediaUrl = "rtsp://127.0.0.1:8555/norvaro";
    /**
     * Mode string, one of "net", "now" or "file". It decides which list a tapped row is read from
     * and how that row is deleted or played.
     */
    private String videoType = "net";
    /**
     * Index of the most recently tapped row, overwritten on every tap of any kind.
     */
    private int mPosition;
    /**
     * Copy of mPosition taken when a remote delete is confirmed; the CMD_RM reply removes the row
     * at this index.
     */
    private int mDeletePosition;

    /**
     * Relative path of the last tapped row, built as day + "/" + file name; for example, day "D"
     * and file "a.mp4" give "D/a.mp4".
     */
    private String paths = "";
    /**
     * Built while paths is still empty, so it is rebuilt from paths just before each history
     * playback.
     */
    private String httpMediaUrl = "http://127.0.0.1:8667/" + paths;
    private VideoListAdapter adapter;
    private View view;
    private LinearLayout Linarbar;

    private ImageView img_loadview;
    private FrameLayout shipin;
    private TextView mTvTimeDay;
    private LinearLayout mLayoutSelectTime;
    private LinearLayout mLayoutSelectVideo;
    private TextView mTvTimeRange;
    private ImageView img_playvideo;
    private TimePicker menuWindow_time;
    private LinearLayout video_control_lay;
    private RecyclerView mRecyclerView;
    /**
     * Static, so every instance shares it. It starts empty, which means paths is just "/" + name
     * until a date is confirmed with the finish button.
     */
    public static String day = "";
    private LinearLayout mlayout_liuhang;

    private Button mBtnLiulu;
    private LinearLayout mLayoutBtn6;
    private LinearLayout mLayoutTitleBar;

    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    public MyScrollview scrollView;

    private SeekBar mSeekBarLiangdu;
    private SeekBar mSeekBarShengyin;
    private AudioManager audiomanage;// 声音管理器
    private int brightness;// 当前亮度
    private ProgressBar progressBar_load;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Command ids travel inside FileServerSocketMessage and come back from getCmdEvent, choosing
     * the branch in onAsyncTaskResult.
     */
    public static final int CMD_CD = 1;
    public static final int CMD_RD = 2;
    public static final int CMD_RM = 3;

    private TableLayout mHudView;
    private IjkVideoView mVideoView;
    private AndroidMediaController mMediaController;
    private SimpleDateFormat sdf;

    private boolean misFirst100Persent = false;

    public boolean isVisible;

    private CircleProgressBar bar;
    private int length;

    /**
     * Fresh lists are made each time the view is created, so a recreated view starts with no
     * history or local rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mHistoryList = new ArrayList<>();
        mLocalFileList = new ArrayList<>();
        initView(inflater, container);

        // day is later read back from this text, so this pattern is the date format sent in the
        // "cd" command unless the picker rewrites the text.
        sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String date = sdf.format(new Date());// 获取当前日期
        mTvTimeDay.setText(date);
        mTvTimeRange.setText("00:00:00-23:59:59");

        // Registration has to come before any command is sent, or the reply event would have no
        // subscriber here; onDestroyView undoes it.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Inflates the layout, routes every button to onClick, sets up the vertical list and its
     * adapter, and binds the media controller to the IjkVideoView.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_video_new, container, false);
        shipin = (FrameLayout) view.findViewById(R.id.shipin);
        scrollView = (MyScrollview) view.findViewById(R.id.scrollViews);
        mLayoutTitleBar = (LinearLayout) view.findViewById(R.id.layout_titlebar);
        mLayoutBtn6 = (LinearLayout) view.findViewById(R.id.layout_btn6);
        Linarbar = (LinearLayout) view.findViewById(R.id.layout_titlebar);
        mlayout_liuhang = (LinearLayout) view.findViewById(R.id.layout_liuhang);
        mLayoutSelectVideo = (LinearLayout) view.findViewById(R.id.layout_selectvideo);
        mLayoutSelectTime = (LinearLayout) view.findViewById(R.id.layout_selecttime);
        progressBar_load = (ProgressBar) view.findViewById(R.id.progressBar_load);
        mBtnLiulu = (Button) view.findViewById(R.id.btn_liulu);
        img_loadview = (ImageView) view.findViewById(R.id.imageView_loading);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView_video);
        mTvTimeDay = (TextView) view.findViewById(R.id.textView_time1);
        mTvTimeRange = (TextView) view.findViewById(R.id.textView_time2);

        img_playvideo = (ImageView) view.findViewById(R.id.btn_playvideo);
        view.findViewById(R.id.btn_history_video).setOnClickListener(this);
        view.findViewById(R.id.btn_realtime_video).setOnClickListener(this);
        view.findViewById(R.id.btn_local_file_video).setOnClickListener(this);
        view.findViewById(R.id.btn_qianshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_houshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_zuoshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_youshipin).setOnClickListener(this);
        view.findViewById(R.id.btn_neishipin).setOnClickListener(this);
        view.findViewById(R.id.btn_waishipin).setOnClickListener(this);
        img_playvideo.setOnClickListener(this);
        img_loadview.setOnClickListener(this);
        shipin.setOnClickListener(this);
        mLayoutSelectTime.setOnClickListener(this);
        mBtnLiulu.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(getContext());
        mRecyclerView.setAdapter(adapter);

        // The adapter reports row taps and its delete and download buttons through one listener;
        // the tapped view's id tells them apart.
        adapter.setOnClick(recyclerViewListener);

        isVisible = false;

        mMediaController = new AndroidMediaController(getActivity(), false);

        // Native player libraries are loaded once, with no custom loader, before the video view is
        // used.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        Log.d(TAG, "playVideo mVideoView:" + mVideoView);

        mVideoView = (IjkVideoView) view.findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setHudView(mHudView);

        mVideoView.enterBackground();

        Log.d(TAG, "playVideo mVideoView:" + mVideoView);

    }


    /**
     * -1 returns control of brightness to the system. Any other value is read on a 0–255 scale,
     * and values at or below 0 become 1; for example, 128 gives 128/255 ≈ 0.502 as the window
     * brightness.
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
            lp.screenBrightness = brightness / 255.0f;
        }
        window.setAttributes(lp);
    }

    /**
     * Also receives R.id.button_finish, which is not wired in initView; it arrives from the
     * TimePicker, which is built with this fragment as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_history_video:
                // Shows the cached history list for the current day without fetching it again; a
                // fresh fetch happens only after the finish button.
                img_loadview.setVisibility(View.VISIBLE);
                img_playvideo.setImageResource(R.drawable.zantinganniued);
                if (mVideoView != null) {
                    mVideoView.stopBackgroundPlay();
                }
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.lishishipin));
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
                mLayoutSelectTime.setVisibility(View.VISIBLE);
                videoType = "net";
                mVideoType = VIDEO_TYPE_HISTORY_FILE;
                adapter.setNetData(day, mHistoryList);
                Log.i(TAG, "mHistoryList:" + mHistoryList.size());
                break;
            case R.id.btn_realtime_video:
                // The player is only started when a device is connected. Otherwise a toast is
                // shown, but mVideoType is still set, so rotation lays out the screen for realtime
                // mode.
                switchVideo(7);
                img_loadview.setVisibility(View.VISIBLE);

                img_playvideo.setImageResource(R.drawable.zantinganniu);
                if (mVideoView != null) {
                    mVideoView.stopBackgroundPlay();
                }
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.shishishipin));
                mLayoutSelectVideo.setVisibility(View.GONE);
                mVideoType = VIDEO_TYPE_REALTIME_VIDEO;

                if (NorvaroNabtoService.norvaroNabtoHasConnectedDevice()) {
                    videoType = "now";
                    playVideo(rtspRealtimePath, "Realtime Video");
                } else {
                    Toast.makeText(getActivity(), "请先连接设备",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_local_file_video:
                img_loadview.setVisibility(View.VISIBLE);
                img_playvideo.setImageResource(R.drawable.zantinganniued);
                if (mVideoView != null) {
                    mVideoView.stopBackgroundPlay();
                }
                mLayoutTitleBar.setBackground(getResources().getDrawable(R.drawable.bendishipin));
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
                // The local list is rebuilt by getFileVideo right after this, and the time
                // selector is hidden because local files are not filtered by date.
                mLayoutSelectTime.setVisibility(View.GONE);

                // getFileVideo clears this same list object and refills it, then hands it to the
                // adapter again if the directory could be listed.
                adapter.setFileData(mLocalFileList);
                videoType = "file";
                mVideoType = VIDEO_TYPE_LOCAL_FILE;

                getFileVideo();
                break;

            // Each camera button marks itself through the background of mLayoutBtn6 and passes its
            // own index: qian 0, hou 1, zuo 2, you 3, wai 4, nei 5; liulu and realtime use 7.
            case R.id.btn_houshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.houshipin));
                switchVideo(1);
                break;
            case R.id.btn_qianshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.qianshipin));
                switchVideo(0);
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
            case R.id.btn_youshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.youshipin));
                switchVideo(3);
                break;
            case R.id.btn_zuoshipin:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulu));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.zuoshipin));
                switchVideo(2);
                break;

            // The picker opens only with a connected device, because confirming it ends in a "cd"
            // request to that device.
            case R.id.layout_selecttime:
                if (NorvaroNabtoService.norvaroNabtoHasConnectedDevice()) {
                    menuWindow_time = new TimePicker(getContext(),
                            mTvTimeDay, mTvTimeRange, this);
                    menuWindow_time.showAtLocation(mLayoutSelectTime, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(getActivity(), "请先连接设备", Toast.LENGTH_LONG).show();
                }
                break;
            // Scrolls the list into view, empties the cached history so the adapter shows nothing
            // until the reply arrives, then requests the chosen day as {"cd": day}.
            case R.id.button_finish:
                scrolltest();
                if (mHistoryList!=null){
                    mHistoryList.clear();
                }

                if (menuWindow_time != null) {
                    menuWindow_time.dismiss();
                }
                // Reads the date the picker wrote into mTvTimeDay; every later paths value and the
                // TasksManager seed use it.
                day = mTvTimeDay.getText().toString();

                adapter.setNetData(day, mHistoryList);

                JSONObject msg = new JSONObject();
                try {
                    msg.put("cd", day);
                    sendCmdToSocket(CMD_CD, msg.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_liulu:
                mBtnLiulu.setBackground(getResources().getDrawable(R.drawable.liulued));
                mLayoutBtn6.setBackground(getResources().getDrawable(R.drawable.liuluweixuan));
                switchVideo(7);
                break;
            // The icon follows the new state: zantinganniued after pausing and zantinganniu after
            // starting, matching the icons set when a mode is entered.
            case R.id.btn_playvideo:
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        img_playvideo.setImageResource(R.drawable.zantinganniued);
                    } else {
                        mVideoView.start();
                        img_playvideo.setImageResource(R.drawable.zantinganniu);
                    }
                }
                break;
            // Tapping the video frame only flips isVisible; nothing else happens on this tap.
            case R.id.shipin:
                if (isVisible) {
                    isVisible = false;
                } else {
                    isVisible = true;
                }
                break;
        }

    }



    /**
     * Scrolls down by the combined height of the title bar, the video frame and the time selector,
     * so the list reaches the top of the screen.
     */
    public void scrolltest() {
        // Linarbar and mLayoutTitleBar are the same bar, counted once.
        int i = mLayoutTitleBar.getHeight() + shipin.getHeight() + mLayoutSelectTime.getHeight();
        scrollView.smoothScrollTo(0, i);
    }


    /**
     * Public hooks for the host; startCurrentVideo restarts only the realtime stream, so history
     * and local playback are not resumed by it.
     */
    public void stopCurrentVideo(){
        if (mVideoView != null) {
            Log.d(TAG, "stopCurrentVideo");
            mVideoView.stopBackgroundPlay();
        }
    }

    public void startCurrentVideo(){
        if (mVideoView != null) {
            Log.d(TAG, "startCurrentVideo");
            if (videoType.equals("now")) {
                playVideo(rtspRealtimePath, "Realtime Video");
            }
        }
    }

    /**
     * Finds the tapped row's map, derives filename and paths, then deletes, downloads or plays
     * depending on which view was tapped.
     */
    private AdapterView.OnItemClickListener recyclerViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
            String filename = "";
            mPosition = position;
            Map<String, Object> map;

            int viewId = view.getId();

            // Any mode other than "net" reads from mLocalFileList.
            if (videoType.equals("net")) {
                map = mHistoryList.get(mPosition);
            } else {
                map = mLocalFileList.get(mPosition);
            }

            // Each row map holds one key, so the loop leaves filename as that key and paths as day
            // + "/" + key. Local rows get a day prefix too, but their playback and delete use the
            // map value instead.
            for (Object key : map.keySet()) {
                filename = key + "";
                paths = day + "/" + filename;
            }

            Log.d(TAG, "recyclerViewListener: paths:" + paths + " position:" + position);
            if (viewId == R.id.btn_delete) {
                // Only the map and filename are captured for the dialog; paths and mPosition are
                // read when the user confirms, so they reflect the latest tap at that moment.
                final Map<String, Object> finalMap = map;
                final String finalFilename = filename;
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("是否确认删除")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A local delete removes the file at the row's stored path
                                        // and then rebuilds the list from disk.
                                        if (videoType.equals("file")) {
                                            Utils.deleteFile((String) finalMap.get(finalFilename));
                                            getFileVideo();
                                        } else {
                                            // A remote delete only sends {"rm": "/" + paths}; the
                                            // row leaves the list when a reply with ret 0 arrives.
                                            JSONObject msg = new JSONObject();
                                            try {
                                                msg.put("rm", "/" + paths);
                                                mDeletePosition = mPosition;
                                                sendCmdToSocket(CMD_RM, msg.toString());

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            } else if (viewId == R.id.btn_download) {
                // A download tap with no holder in the view's tag does nothing.
                if (view.getTag() == null) {
                    return;
                }

                VideoListHolder holder = (VideoListHolder) view.getTag();
                // If the file is downloaded and still on disk, the tap deletes the copy and resets
                // the row. If it is downloading, the tap pauses it. In any other case it starts a
                // new download.
                final int status = TasksManager.getImpl().getStatus(holder.id);
                if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) {
                    new File(TasksManager.getImpl()
                            .getById(holder.id).getPath()).delete();
                    holder.updateNotDownloaded(FileDownloadStatus.INVALID_STATUS, 0, 0);
                } else if (TasksManager.getImpl().isDownloading(status)) {
                    FileDownloader.getImpl().pause(holder.id);
                } else {
                    final TasksManagerModel model = TasksManager.getImpl().getById(holder.id);
                    Log.d(TAG, "recyclerViewListener: model.getPath():" + model.getPath());

                    // The task writes to the model's path, and setCallbackProgressTimes(100) caps
                    // progress callbacks at 100 for the whole transfer.
                    final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                            .setPath(model.getPath())
                            .setCallbackProgressTimes(100)
                            .setListener(taskDownloadListener);

                    TasksManager.getImpl()
                            .addTaskForViewHolder(task);

                    TasksManager.getImpl()
                            .updateViewHolder(holder.id, holder);

                    // start comes last, after TasksManager holds both the task and this holder.
                    task.start();

                }
            } else {
                // paths stays empty only until a row with a key has been tapped.
                if(TextUtils.isEmpty(paths)){
                    return;
                }
                // Scrolls back to the top so the player is on screen when playback begins.
                scrollView.smoothScrollTo(0, 0);
                if (videoType.equals("net")) {
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("rd", "/" + paths);
                        sendCmdToSocket(CMD_RD, msg.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Without a holder tag the "rd" request is still sent, but nothing is played.
                    if (view.getTag() == null) {
                        return;
                    }

                    VideoListHolder holder = (VideoListHolder) view.getTag();

                    httpMediaUrl = "http://127.0.0.1:8667/" + paths;
                    playVideo(httpMediaUrl, "http video");

                    adapter.setItemFlags(holder, true);

                } else {
                    // A local row's map value is the file's full path, which is played directly.
                    playVideo((String) map.get(filename), "file");
                }
            }

        }
    };


    // Start video playback
    private void playVideo(String path, String titleName) {
        Log.d(TAG, "playVideo path:" + path + " titleName:" + titleName);
        // titleName is only logged. Unlike stopCurrentVideo, there is no null check here, so this
        // relies on initView having set mVideoView.
        img_loadview.setVisibility(View.GONE);
        img_playvideo.setImageResource(R.drawable.zantinganniu);

        Log.d(TAG, "playVideo mVideoView:" + mVideoView);

        mVideoView.setVideoPath(path);

        mVideoView.start();
    }

    /**
     * Hides the view with GONE and pauses it. showView is the counterpart that makes it visible
     * and starts it again.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);

            Log.d(TAG, "onStop set video view gone");
            mVideoView.pause();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    public void showView(){
        if (mVideoView != null) {
            Log.d(TAG, "showView set video view visible");
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.start();
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, while onStop uses GONE, which gives the
     * space up.
     */
    public void hideView(){
        if (mVideoView != null) {
            Log.d(TAG, "hideView set video view gone");
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * On every pause, doCleanUp clears the stored video size and the readiness flags.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        releaseMediaPlayer();
        doCleanUp();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    /**
     * Orientation is read from the current resources rather than from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = getResources().getConfiguration().orientation;     //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Log.v(TAG, "ORIENTAGTION_PORTRAIT");
            Utils.makeWindowFull(false, getActivity());

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: in portrait the frame is full width and
            // as tall as its content.
            shipin.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            mVideoView.setScaleX(1);
            mlayout_liuhang.setVisibility(View.GONE);
            mBtnLiulu.setVisibility(View.GONE);
            mLayoutBtn6.setVisibility(View.GONE);
            mLayoutTitleBar.setVisibility(View.VISIBLE);

            // Portrait brings back both selectors for history mode, only the list for local mode,
            // and neither for realtime mode.
            if (mVideoType == VIDEO_TYPE_HISTORY_FILE) {
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
                mLayoutSelectTime.setVisibility(View.VISIBLE);
            } else if (mVideoType == VIDEO_TYPE_LOCAL_FILE) {
                mLayoutSelectVideo.setVisibility(View.VISIBLE);
            }

            MainActivity parentActivity = (MainActivity)getActivity();

            // lyTop and lyBottom are static fields on MainActivity, so they are reached through
            // the class and not through parentActivity.
            MainActivity.lyTop.setVisibility(View.VISIBLE);
            MainActivity.lyBottom.setVisibility(View.VISIBLE);

        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "ORIENTAGTION_LANDSCAPE");
            Utils.makeWindowFull(true, getActivity());
            // In landscape the frame and video fill the window, and every bar is hidden, including
            // the activity's top and bottom bars.
            shipin.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mVideoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // Stretches the picture horizontally around its centre; a view 1000 px wide is drawn
            // 1600 px wide.
            mVideoView.setScaleX((float) 1.6);
            mBtnLiulu.setVisibility(View.GONE);
            mLayoutTitleBar.setVisibility(View.GONE);
            mLayoutBtn6.setVisibility(View.GONE);
            mLayoutSelectVideo.setVisibility(View.GONE);
            mlayout_liuhang.setVisibility(View.GONE);
            MainActivity parentActivity = (MainActivity)getActivity();

            MainActivity.lyTop.setVisibility(View.GONE);
            MainActivity.lyBottom.setVisibility(View.GONE);
        }

    }

    /**
     * Shuts down TasksManager and pauses every download when the fragment leaves its activity.
     * Nulling adapter makes postNotifyDataChanged do nothing from then on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TasksManager.getImpl().onDestroy();
        adapter = null;
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Returns the size and readiness state to its starting values.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;

        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        misFirst100Persent = false;
    }

    /**
     * Paired with the registration in onCreateView, so a recreated view can register again;
     * EventBus rejects a second registration of the same subscriber.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "onDestroy");

        releaseMediaPlayer();
        doCleanUp();
        adapter = null;
        FileDownloader.getImpl().pauseAll();

        EventBus.getDefault().unregister(this);

    }

    private void releaseMediaPlayer() {
    }


    /**
     * Creates the directory if it is missing, empties the local list, and adds one map per
     * directory entry, name to path, in whatever order listFiles returns them.
     */
    private void getFileVideo() {
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/car/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();// 目录不存在的情况下，创建目录。
        }
        if(mLocalFileList!=null){
            mLocalFileList.clear();
        }

        // The media scan request is a broadcast and runs on its own; the listing below reads the
        // file system directly and does not wait for it.
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileDir)));        //扫描指定目录
        File files[] = fileDir.listFiles();//遍历目录下的文件。
        // If listing fails, the list stays cleared and the adapter is not given it again here.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fname = files[i].getName();
                String path = files[i].getPath();

                Map<String, Object> map = new HashMap<>();
                map.put(fname, path);
                mLocalFileList.add(map);

            }
            adapter.setFileData(mLocalFileList);

        }


    }

    private void startMediaPlayer() {
    }

    /**
     * Can be called from any thread, since the refresh is posted to the UI thread. adapter is
     * checked again inside the Runnable because onDetach or onDestroy may null it before the
     * Runnable runs.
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

    private void switchVideo(int index) {
    }

    /**
     * Every callback first finds the row holder with checkCurrentHolder and does nothing if that
     * holder now shows a different download.
     */
    private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        // The task's tag is its holder; the ids differ when the holder has been rebound to another
        // download id, so null means "skip this update".
        private VideoListHolder checkCurrentHolder(BaseDownloadTask task) {
            VideoListHolder tag = (VideoListHolder) task.getTag();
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

            // Pending, connected and progress all forward their byte counts to the holder;
            // connected and progress also disable the holder's delete view during transfer.
            tag.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
            tag.tvVideoFileName.setText(R.string.tasks_manager_demo_status_pending);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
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

            tag.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
            tag.tvDelete.setEnabled(false);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
            // Error, paused and completed drop the holder from TasksManager, so that task no
            // longer drives the row.
            TasksManager.getImpl().removeTaskForViewHolder(task.getDownloadId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
            TasksManager.getImpl().removeTaskForViewHolder(task.getDownloadId());
            // Paused and completed enable the delete view again.
            tag.tvDelete.setEnabled(true);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            VideoListHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloaded();
            TasksManager.getImpl().removeTaskForViewHolder(task.getDownloadId());
            tag.tvDelete.setEnabled(true);

        }
    };

    /**
     * A new SocketServerAsyncTask is made for each command, because an AsyncTask instance can only
     * be executed once.
     */
    private void sendCmdToSocket(int id, String cmdMsg) {
        SocketServerAsyncTask task = new SocketServerAsyncTask();
        FileServerSocketMessage message = new FileServerSocketMessage(id, cmdMsg);
        task.execute(message);
    }

    /**
     * Runs on the main thread. The reply text is parsed with fastjson into a map, then handled
     * according to the command id it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAsyncTaskResult(FileServerSocketMessage message) {
        CarDialog.getInstance(getContext()).dismissProgressDialog();
        Map<String, Object> map = (Map) JSON.parse(message.getResult());
        switch (message.getCmdEvent()) {
            case CMD_CD:
                if (!Utils.isNullOrEmpty(map) && map.containsKey("file")) {
                    // Replaces the list with the reply's "file" array, whose elements are objects
                    // keyed by file name, as the row handler reads them.
                    mHistoryList = (List<Map<String, Object>>) map.get("file");
                    Log.i(TAG, "mHistoryList:" + mHistoryList.size());

                    adapter.setNetData(day, mHistoryList);

                    CarDialog.getInstance(getContext()).dismissProgressDialog();

                    // download server initialize again
                    TasksManager.getImpl().initDemo(day, mHistoryList);

                } else {
                    // A reply that is empty or has no "file" key leaves the list as the finish
                    // button cleared it, and a toast is shown.
                    Toast.makeText(getContext(), "没有相关内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case CMD_RD:
                break;
            case CMD_RM:
                // ret=0 means success
                Log.i(TAG, "getResult:" + map.get("ret"));
                // ret is cast to Integer. A missing ret or a non-integer value would throw here.
                // Removal uses the row whose delete was confirmed, whatever was tapped since.
                if (!Utils.isNullOrEmpty(map)) {
                    if (((Integer) map.get("ret")).intValue() == 0) {
                        // Removes the row, then refreshes the rows after it. For example, deleting
                        // row 2 of 5 removes it, rows 3 and 4 move to 2 and 3, and the change
                        // starting at 2 covers them.
                        mHistoryList.remove(mDeletePosition);
                        adapter.notifyItemRemoved(mDeletePosition);
                        adapter.notifyItemRangeChanged(mDeletePosition, adapter.getItemCount());
                        Toast.makeText(getContext(), "文件删除成功", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
