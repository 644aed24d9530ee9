/*
 * Checks a release server for a newer app version and, once the user confirms, starts the
 * download. checkUpdate fetches the current release record once into a static cache. For the self
 * channel only, it then posts for the latest release, showing a wait dialog first if asked. That
 * success callback stores the result and calls onFinishCheck, which compares tags through
 * needUpdate and shows either the update prompt or an up-to-date message. Confirming the prompt
 * reports the download to the server and passes the file URL to the download service. The isShow
 * flag decides whether the wait, failure and up-to-date dialogs appear.
 */
package org.brirazo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirazo.bean.AppReleaseInfo;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdateManager {
    private static String TAG = "AppUpdateManager";
    /**
     * Static, so it outlives any single instance; checkUpdate requests it again only while it is
     * null.
     */
    public static AppReleaseInfo mAppCurrentReleaseInfo = null;
    /**
     * Written only by the latest-release callback; needUpdate returns false while it is null.
     */
    private static AppReleaseInfo mAppLatestReleaseInfo = null;

    private ProgressDialog _waitDialog;
    private Context mContext;
    private boolean isShow = false;
    private String mCurrentVersion;
    /**
     * Release-info requests and download reports go to this base, while files are fetched from
     * appDownloadURL.
     */
    private static String devicesServerURL = NorvaroHttpConstant.NORVARO_API_HTTPS_SERVICE + "app";
    private static String appDownloadURL = NorvaroHttpConstant.NORVARO_API_HTTPS_SERVICE + "apps";
    private static String cmdGetReleaseInfo = "/get_release_info";
    private static String cmdUpdatePhoneDownload = "/update_phone_download";

    public AppUpdateManager(Context context, boolean isShow) {
        this.mContext = context;
        this.isShow = isShow;
    }

    private String getCmdURL(String serviceurl, String cmd) {
        return serviceurl + cmd;
    }

    // 获取当前的版本号
    private void getSpecialReleaseInfo(String cmd, String version) {
        // A release_tag body is sent only when the version is non-empty. A reply with ret 0 fills
        // the static current record; any other ret or failure only logs and leaves it null, so a
        // later checkUpdate asks again.
        String url = getCmdURL(devicesServerURL, cmd);
        RequestParams params = new RequestParams(url);
        if (!version.isEmpty()) {
            JSONObject body = new JSONObject();
            try {
                body.put("release_tag", version);
                params.setBodyContent(body.toString());
            } catch (JSONException e) {

            }
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    int ret = data.getInt("ret");
                    if (ret == 0) {
                        mAppCurrentReleaseInfo = JSON.parseObject(data.getJSONObject("data").toString(),AppReleaseInfo.class);
                        Log.e(TAG, "post OK. " +"mAppCurrentReleaseInfo: " + mAppCurrentReleaseInfo.getReleaseCommit());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError, ex.message:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Called with an empty version, so no body is sent and the reply is stored as the latest
     * release. Success dismisses the wait dialog first, and only ret 0 goes on to onFinishCheck.
     * Errors show the failure dialog only when isShow is set.
     */
    private void getLatestReleaseInfo(String cmd, String version) {
        String url = getCmdURL(devicesServerURL, cmd);
        RequestParams params = new RequestParams(url);
        if (!version.isEmpty()) {
            JSONObject body = new JSONObject();
            try {
                body.put("release_tag", version);
                params.setBodyContent(body.toString());
            } catch (JSONException e) {

            }
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideCheckDialog();
                try {
                    int ret = data.getInt("ret");
                    if (ret == 0) {
                        Log.e(TAG, "post OK. msg: " + data.getString("message"));
                        JSONObject payload = data.getJSONObject("data");
                        Log.e(TAG, "post OK. data: " + payload.toString());
                        mAppLatestReleaseInfo = JSON.parseObject(payload.toString(), AppReleaseInfo.class);
                        Log.e(TAG, "post OK. " +"mAppLatestReleaseInfo: " + mAppLatestReleaseInfo.getReleaseCommit());
                        onFinishCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError, ex.message:" + ex.getMessage());
                hideCheckDialog();
                if (isShow) {
                    showFaileDialog();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
                hideCheckDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the device id from DeviceUtil, the model name, a phone_type of 0 and the release
     * commit. The reply is only logged.
     */
    private void updatePhoneDownload(String cmd, String commit_id) {
        String url = getCmdURL(devicesServerURL, cmd);
        RequestParams params = new RequestParams(url);
        JSONObject body = new JSONObject();
        try {
            body.put("phone_serial", DeviceUtil.getUniquePsuedoID());
            body.put("phone_name", Build.MODEL);
            body.put("phone_type", 0);
            body.put("release_commit", commit_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "updatePhoneDownload:exception");
        }
        params.setBodyContent(body.toString());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideCheckDialog();
                try {
                    int ret = data.getInt("ret");
                    if (ret == 0) {
                        Log.e(TAG, "post OK. msg: " + data.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError, ex.message:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Tags are compared by exact string equality, so any difference counts as an update: "v2.0.2"
     * against "v2.0.3" gives true, and "v2.0.2" against "v2.0.2" gives false.
     */
    public boolean needUpdate() {
        if (mAppLatestReleaseInfo == null) {
            return false;
        }
        // TODO: get version from local.
        mCurrentVersion = "v2.0.2";
        String latestReleaseVersionName = mAppLatestReleaseInfo.getRelease_tag();
        Log.e(TAG, "post OK. curVersionName: " + mCurrentVersion + " latestReleaseVersionName:" + latestReleaseVersionName);
        //如果版本号不同,提示用户更新
        return !mCurrentVersion.equals(latestReleaseVersionName);
    }

    /**
     * The current-release request runs on every channel, but the latest-release check and its
     * dialogs run only when isSelfChannel is true. Both requests are sent without waiting for each
     * other.
     */
    public void checkUpdate() {
        if (mAppCurrentReleaseInfo == null) {
            getSpecialReleaseInfo(cmdGetReleaseInfo, "v2.0.2");
        }
        if (!DeviceUtil.isSelfChannel()) {
            return;
        }
        if (isShow) {
            showCheckDialog();
        }
        getLatestReleaseInfo(cmdGetReleaseInfo, "");
    }

    /**
     * Runs from the latest-release success callback; when no update is needed, a message appears
     * only in interactive mode.
     */
    private void onFinishCheck() {
        if (needUpdate()) {
            showUpdateInfo();
        } else {
            if (isShow) {
                showLatestDialog();
            }
        }
    }

    private void showCheckDialog() {
        // Created lazily and reused by later checks on this instance.
        if (_waitDialog == null) {
            _waitDialog = DialogHelp.getWaitDialog(mContext, "正在获取新版本信息...");
        }
        _waitDialog.show();
    }

    private void hideCheckDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
        }
    }

    /**
     * Must run after needUpdate has set mCurrentVersion; onFinishCheck keeps that order. An empty
     * log becomes a placeholder, and otherwise the log starts on its own line.
     */
    private String getLogMessage() {
        String msg = "";
        msg += "当前版本:" + mCurrentVersion;
        msg += "\n最新版本:" + mAppLatestReleaseInfo.getRelease_tag();
        msg += "\n更新信息:" + (mAppLatestReleaseInfo.getReleaseLog().equals("") ? "暂无信息" : "\n"
                + mAppLatestReleaseInfo.getReleaseLog());
        msg += "\n是否更新?";
        return msg;
    }

    private void showUpdateInfo() {
        if (mAppLatestReleaseInfo == null) {
            return;
        }
        // The click handler downloads from appDownloadURL + "/" + file name, e.g.
        // ".../apps/car.apk", and uses the app's label as the notification title; the
        // devicesServerURL form is only logged.
        AlertDialog.Builder dialog = DialogHelp.getConfirmDialog(mContext, getLogMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = devicesServerURL + "/" + mAppLatestReleaseInfo.getFile_name();
                Log.e(TAG, "download url: " + url);
                int labelRes = mContext.getApplicationInfo().labelRes;
                String appName = mContext.getString(labelRes);
                // The report is queued, and the download starts without waiting for its reply.
                updatePhoneDownload(cmdUpdatePhoneDownload, mAppLatestReleaseInfo.getReleaseCommit());
                UIHelper.openDownLoadService(mContext, appDownloadURL + "/" + mAppLatestReleaseInfo.getFile_name(), appName);
            }
        });
        dialog.setTitle("发现新版本");
        Log.e(TAG, "showUpdateInfo mAppLatestReleaseInfo: " + mAppLatestReleaseInfo.getReleaseCommit());
        dialog.show();
    }

    private void showLatestDialog() {
        DialogHelp.getMessageDialog(mContext, "已经是新版本了").show();
    }

    private void showFaileDialog() {
        // Reached only from the latest-release error path when isShow is set.
        DialogHelp.getMessageDialog(mContext, "网络异常，无法获取新版本信息").show();
    }
}
