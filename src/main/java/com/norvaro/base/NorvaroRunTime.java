/*
 * Keeps process-wide app mode, list refresh flags and the current user in static fields, and moves
 * the login token and cookies between shared preferences and HttpRuntimeVariable. resetRuntime
 * clears flags and the token, then recomputes the mode; without logout it calls
 * restoreUserLoginInfo so a saved token can switch the app to login mode. logoutUserClear wipes
 * stored credentials, closes tunnels and stops push, resets with logout set, opens the login
 * screen in a new task and posts a logout event. Per-user values are keyed by the current user's
 * mobile number and are only read or written in login mode with a token object present.
 */
package com.norvaro.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.EntityUsersGet;
import cn.norvaro.http.api.model.entity.MsgCodeReturn;
import cn.norvaro.http.api.model.entity.NabtoInfo;
import cn.norvaro.http.api.model.entity.UserToken;
import cn.jpush.android.api.JPushInterface;

import com.norvaro.activity.LoginActivity;
import com.norvaro.message.eventbus.P2pInfoMessage;
import com.norvaro.message.eventbus.UserLogoutMessage;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.utils.LockPatternUtils;
import com.norvaro.utils.UtilSharedPreference;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.brirazo.utils.DeviceUtil;

public final class NorvaroRunTime {
	public enum AppMode {
		APP_MODE_LOGIN, // 注册登陆状态
		APP_MODE_NO_LOGIN,
		APP_MODE_INTERNAL // 内部机器状态
	}

	private static String TAG = "NorvaroRunTime";
	
	/**
	 * Starts as not logged in; resetRuntime is where the mode is recomputed.
	 */
	public static AppMode currentAppMode = AppMode.APP_MODE_NO_LOGIN;
	public static EntityUsersGet currentNewUser;
	
	/**
	 * Both refresh flags start true and are set true again by setCarListNeedUpdate; the opened
	 * flags start false and resetRuntime clears them.
	 */
	public static boolean gHostListNeedRefresh = true;
	public static boolean gServiceCarListNeedUpdate = true;
	public static boolean gHostListOpened = false;
	public static boolean gAlarmListOpened = false;
	
	public static void setCarListNeedUpdate(){
		gHostListNeedRefresh = true;
		gServiceCarListNeedUpdate = true;
	}

	/**
	 * Goes through the application context and cancels every notification the app has posted.
	 */
	private static void stopAllNotifications(Context activity) {
		Context context = activity.getApplicationContext();

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
		nMgr.cancelAll();
	}

	/**
	 * With logoutToLogin true, login mode drops to no-login and nothing is restored; with false,
	 * saved credentials are reloaded and may put the app into login mode.
	 */
	public static void resetRuntime(Context activity, boolean logoutToLogin) {
		setCarListNeedUpdate();

		gHostListOpened = false;
		gAlarmListOpened = false;
		if (currentAppMode == AppMode.APP_MODE_LOGIN) {
			if (logoutToLogin) {
				currentAppMode = AppMode.APP_MODE_NO_LOGIN;
			}


			// Blanks the existing token object in place, so currentUserToken must be non-null
			// whenever the mode is login.
			HttpRuntimeVariable.currentUserToken.setToken("");
			HttpRuntimeVariable.currentUserToken.setUser_id(0);

		} else {
			// Outside login mode, the mode is recomputed from DeviceUtil.isInternalUser.
			if (DeviceUtil.isInternalUser()) {
				currentAppMode = AppMode.APP_MODE_INTERNAL;
			} else {
				currentAppMode = AppMode.APP_MODE_NO_LOGIN;
			}
		}

		currentNewUser = new EntityUsersGet();

		stopAllNotifications(activity);

		// Login mode is entered only when a token was restored and no lock pattern is stored; with
		// a stored pattern the mode chosen above stays.
		if (!logoutToLogin) {
			restoreUserLoginInfo(activity);

			boolean isUserLogin = hasUserLoginInfo();
			// 确定是否有锁屏密码，如果有，需要用到锁屏密码，到设置密码界面
			LockPatternUtils lpu = new LockPatternUtils(activity);
			if (!TextUtils.isEmpty(lpu.getLockPaternString())) {

			} else if (isUserLogin) {
				currentAppMode = AppMode.APP_MODE_LOGIN;
			}
		}
	}

	/**
	 * Acts only when the current user has a non-empty mobile, so getMobile must not return null.
	 * Loads the client id saved under that user, passes it to the Nabto service, then posts a
	 * P2pInfoMessage.
	 */
	public static void restoreUserPreference(Context activity) {
		if (currentNewUser != null && !(currentNewUser.getMobile().isEmpty())) {
			String key = "client_id";

			String lastClientId = getLastClientKeyValue(activity, key);
			NorvaroNabtoService.norvaroNabtoSetCurrentClientID(lastClientId);

			EventBus.getDefault().post(new P2pInfoMessage());
		}
	}

	/**
	 * Ordered firmware update steps, each with its progress text; declaration order is the step
	 * order because getNext follows ordinals.
	 */
	public enum FirmwareUpdateState {
		FW_QUERY_DEVICE("正在查询设备固件信息"),
		FW_QUERY_SERVER("正在查询最新固件信息"),
		FW_COMPARE_APP_VERSION("正在对比应用固件信息"),
		FW_DOWNLOAD_APP_FW("正在下载最新应用固件"),
		FW_UPLOAD_APP_FW("正在上传应用固件"),
		FW_EXECUTE_APP_UPGRADE("正在执行应用固件更新命令"),
		FW_QUERY_DEVICE_SECOND("正在重新查询设备固件信息"),
		FW_COMPARE_APP_VERSION_AGAIN("正在验证应用固件信息"),
		FW_COMPARE_SYS_VERSION("正在对比系统固件信息"),
		FW_DOWNLOAD_SYS_FW("正在下载最新系统固件"),
		FW_UPLOAD_SYS_FW("正在上传系统固件"),
		FW_EXECUTE_SYS_UPGRADE("正在执行系统固件更新命令"),
		FW_WAIT_SYS_UPGRADE("正在等待系统固件更新完成"),
		FW_LAST("完成操作");

		private final String text;

		FirmwareUpdateState(String s) {
			text = s;
		}

		/**
		 * Returns the next constant, e.g. FW_QUERY_DEVICE gives FW_QUERY_SERVER; FW_LAST, the last
		 * of the 14 values, gives null.
		 */
		public FirmwareUpdateState getNext() {
			if (this.ordinal() < values().length - 1) {
				return values()[this.ordinal() + 1];
			} else {
				return null;
			}
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Rebuilds the token only when both stored user id and token are non-empty; otherwise
	 * currentUserToken is left as it was. The stored id must parse as an int or parseInt throws.
	 */
	public static void restoreUserLoginInfo(Context activity) {
		String saveToken = UtilSharedPreference.getStringValue(activity,
				NorvaroHttpConstant.LOGIN_USER_ID);
		String saveTokenCache = UtilSharedPreference.getStringValue(
				activity, NorvaroHttpConstant.LOGIN_USER_TOKEN);

		if (!TextUtils.isEmpty(saveToken) && !TextUtils.isEmpty(saveTokenCache)) {
			HttpRuntimeVariable.currentUserToken = new UserToken();
			HttpRuntimeVariable.currentUserToken.setUser_id(Integer.parseInt(saveToken));
			HttpRuntimeVariable.currentUserToken.setToken(saveTokenCache);

			// Cookies are stored as a count plus one entry per index under
			// LOGIN_USER_COOKIE_CONTENT plus the index, e.g. a count of 2 reads the keys ending in
			// 0 and 1; duplicate strings collapse in the set.
			int cookieSize = UtilSharedPreference.getIntValue(activity,
					NorvaroHttpConstant.LOGIN_USER_COOKIE_COUNT);
			// get cookie
			if (cookieSize > 0) {
				HashSet<String> cookies = new HashSet<String>();

				HttpRuntimeVariable.currentUserToken.setCookie(cookies);
				for (int i = 0; i < cookieSize; i++) {
					String cookieKey = NorvaroHttpConstant.LOGIN_USER_COOKIE_CONTENT
							+ String.valueOf(i);
					HttpRuntimeVariable.currentUserToken.getCookie().add(
							UtilSharedPreference.getStringValue(activity, cookieKey));
				}
			}
		}

	}

	/**
	 * A non-empty token alone counts as logged in; the user id is not checked.
	 */
	public static boolean hasUserLoginInfo() {
		return HttpRuntimeVariable.currentUserToken != null && !TextUtils.isEmpty(HttpRuntimeVariable.currentUserToken.getToken());
	}
	
	/**
	 * The not-logged-in message logs the user out before a long toast; every other message gets a
	 * short toast. errorMessage must be non-null.
	 */
	public static void handleHttpErrorMessage(Context context, String errorMessage){
		if(errorMessage.equals(NorvaroHttpConstant.HTTP_ERROR_STRING_USER_NOT_LOGIN)){
			NorvaroRunTime.logoutUserClear(context);

			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		}else if(errorMessage.equals(NorvaroHttpConstant.HTTP_ERROR_NETWORK_NOT_WORK)){
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Clears stored id, token, cookie count, lock pattern, tunnels, saved IP and push before
	 * resetRuntime runs, then starts the login screen.
	 */
	public static void logoutUserClear(Context context) {

		// 清除sharePrefence
		UtilSharedPreference.clearDataByKey(context,
				NorvaroHttpConstant.LOGIN_USER_ID);
		UtilSharedPreference.clearDataByKey(context,
				NorvaroHttpConstant.LOGIN_USER_TOKEN);
		UtilSharedPreference.clearDataByKey(context, NorvaroHttpConstant.LOGIN_USER_COOKIE_COUNT);


		// 删除锁屏记录
		LockPatternUtils lpu = new LockPatternUtils(context);
		lpu.clearLock();

		// 关闭所有隧道
		NorvaroNabtoService.norvaroNabtoCloseAllTunnels(context);

		UtilSharedPreference.clearDataByKey(context, NorvaroHttpConstant.IP);
        JPushInterface.stopPush(context);


		resetRuntime(context, true);

		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK drops the existing activity stack and lets this start from a
		// non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// 发送finish 信号
		EventBus.getDefault().post(new UserLogoutMessage());
	}
	
	/**
	 * Shows a toast and returns false when the Nabto service reports no connected device.
	 */
	public static boolean checkDeviceConnected(Context context) {
		if (!NorvaroNabtoService.norvaroNabtoHasConnectedDevice()) {
			Toast.makeText(context, "请先连接设备", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
    /**
     * Messages starting with "Unable to resolve" are replaced by a generic network error toast;
     * others are shown as given.
     */
    public static void promptNetworkError(Context context, String errorMessage) {
		if(errorMessage.startsWith("Unable to resolve")){
			Toast.makeText(context, "网络连接错误，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Stores under the mobile, a dash and the key, e.g. mobile M and key client_id give
     * M-client_id; writes are dropped outside login mode.
     */
    public static void saveLastClientKeyValue(Context context, String key,
			String value) {
    	if (currentAppMode == AppMode.APP_MODE_LOGIN
				&& HttpRuntimeVariable.currentUserToken != null) {
			UtilSharedPreference.saveString(
					context,
					currentNewUser.getMobile() + "-" + key, value);
		}
	}
    
    /**
     * Returns an empty string outside login mode or when there is no token object.
     */
    public static String getLastClientKeyValue(Context context, String key) {
    	if (currentAppMode == AppMode.APP_MODE_LOGIN
				&& HttpRuntimeVariable.currentUserToken != null) {
			return UtilSharedPreference.getStringValue(context,
					currentNewUser.getMobile() + "-" + key);
		} else {
			return "";
		}
	}
    
	/**
	 * Takes the Nabto id part before the first dot, e.g. dev1.host gives dev1, opens a tunnel to
	 * it and returns it. A null reply or data, or an id without a dot, returns an empty string and
	 * opens nothing.
	 */
	public static String handleReturnNabtoInfo(Context context, String clientId, String vehicleId,
    		MsgCodeReturn<NabtoInfo> msgCodeReturn){
		if (msgCodeReturn != null) {
			NabtoInfo nabtoInfo = msgCodeReturn.getData();
			if (nabtoInfo != null) {
				String nabtoStr = nabtoInfo.getNabtoId();
				Log.d(TAG, "nabtoStr:" + nabtoStr);

				// 解析nabtoId，
				if (nabtoStr.contains(".")) {

					String[] temp = nabtoStr.split("\\.");
					Log.d(TAG, "temp.length:" + temp.length);
					// split drops trailing empty strings, so an id of only dots yields an empty
					// array and falls through to the empty return.
					if (temp.length > 0) {
						String mNabtoId = temp[0];
						Log.d(TAG, "mNabtoId:" + mNabtoId);
						Log.d(TAG, "clientId:" + clientId);
						Log.d(TAG, "vehicleId:" + vehicleId);

						// A non-empty clientId is made current and saved with vehicleId before the
						// tunnel opens; clientId must be non-null.
						if (!clientId.isEmpty()) {
							// 保存到本地
							NorvaroNabtoService.norvaroNabtoSetCurrentClientID(clientId);
							
							String key = "client_id";
							saveLastClientKeyValue(context, key, clientId);

							String vehicleKey = "vehicle_id";
							saveLastClientKeyValue(context, vehicleKey, vehicleId);
						}

						NorvaroNabtoService.norvaroNabtoOpenTunnel(context,
								mNabtoId, false);

						return mNabtoId;
					}
					
				}
			}
		}
		return "";
    }
    
    
 	// 以用户手机号为键保存最后连接的主机
     public static void saveLastConnectedHost(Context context, String value) {
 		if (currentAppMode == AppMode.APP_MODE_LOGIN
 				&& HttpRuntimeVariable.currentUserToken != null) {
 			UtilSharedPreference.saveString(context,
 					currentNewUser.getMobile(), value);
 		}
 	}

 	/**
 	 * Reads the value saveLastConnectedHost wrote; empty outside login mode.
 	 */
 	public static String getLastConnectedHost(Context context) {
 		if (currentAppMode == AppMode.APP_MODE_LOGIN
 				&& HttpRuntimeVariable.currentUserToken != null) {
 			return UtilSharedPreference.getStringValue(context,
 					currentNewUser.getMobile());
 		} else {
 			return "";
 		}
 	}

}
