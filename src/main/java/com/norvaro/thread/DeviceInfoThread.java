/*
 * Runs one background looper thread that keeps the surround-view calibration config and model
 * files on the device in step with what the vehicle reports, polls GPS, and forwards photo
 * commands. Public calls and EventBus callbacks build command objects and post SdkEvent messages
 * to the handler made in onLooperPrepared, so socket sends and file checks run on this thread. An
 * avm_info message stores the config array and model descriptor in fields, then the handler
 * compares local files by MD5 and requests downloads over the AVM client when they differ. An
 * avm_result OK then extracts the model archive or switches the calibration config, and
 * AvmUIMessage events tell the UI. Messages sent through sendMessageToInstance before the looper
 * is ready are dropped, because the handler is still null.
 */
package com.norvaro.thread;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvaro.entity.AvmCmd;
import com.norvaro.entity.AvmCmdWithParam;
import com.norvaro.entity.CommonJsonEntity;
import com.norvaro.entity.GpsCmd;
import com.norvaro.entity.PhotoCmd;
import com.norvaro.message.eventbus.AvmUIMessage;
import com.norvaro.message.eventbus.DeviceInfoMessage;
import com.norvaro.message.eventbus.MapUIMessage;
import com.norvaro.socket.VehicleP2PTcpClient;
import com.norvaro.utils.CompressUtils;
import com.norvaro.activity.FirmwareUpdateActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * HandlerThread kept as a process-wide singleton in mInstance; the static helpers reach its
 * handler only through that field.
 */
public class DeviceInfoThread extends HandlerThread {
	/**
	 * Operation codes travel as ordinals in AvmCmdWithParam and msg.arg1, so reordering these
	 * constants changes the values sent.
	 */
	public enum AvmCmdEnum {
		AVM_CMD_QUERY,
		AVM_CMD_DLFILE
	}

	private static final String TAG = DeviceInfoThread.class.getSimpleName();

	/**
	 * Delay in milliseconds between GPS requests; each request schedules the next one.
	 */
	private final int TIMEOUT_GET_GPS_INFO = 5000;

	/**
	 * Set by getInstance or startThread and cleared by stopThread; after a stop, the next call
	 * creates a fresh instance.
	 */
	private static DeviceInfoThread mInstance;
	/**
	 * Created only in onLooperPrepared, so it stays null until the thread has started and its
	 * looper is ready.
	 */
	private Handler mHandler;

	/**
	 * All three clients are created on the looper thread in onLooperPrepared, and the handler uses
	 * them only on that thread.
	 */
	private VehicleP2PTcpClient mAvmP2PTcpClient;
	private VehicleP2PTcpClient mGpsP2PTcpClient;
	private VehicleP2PTcpClient mPhoneSdkTcpClient;

	/**
	 * Model descriptor from the latest avm_info that carried one, read for file, md5, model and
	 * size; null until such a message arrives.
	 */
	private JSONObject jsonAvmModel;
	/**
	 * Config descriptors from the latest avm_info that carried them; only element 0 is ever read,
	 * for its file, md5 and size.
	 */
	private JSONArray jsonAvmConfigArray;
	/**
	 * Target folder for downloaded model archives and for the subfolders they extract into.
	 */
	private String mModelPath = "/sdcard/3603D/aw3603D/models/";

	private static ArrayList<Location> mListLocation;
	private static ArrayList<Long> mListLocationTime;

	private String mCalibConfigPath = "/sdcard/3603D/";
	/**
	 * Local calibration file whose MD5 is compared with element 0 of jsonAvmConfigArray; it lies
	 * inside mCalibConfigPath, where config downloads are written.
	 */
	private String mCalibConfigFile = "/sdcard/3603D/360CarCalibconfig";

	/**
	 * Each entity is reused across calls, and every call overwrites its topic and data; a queued
	 * photo message holds this same object, so it is serialized with whatever data it has when the
	 * handler runs.
	 */
	private static CommonJsonEntity<AvmCmd> entityAvmCmd;
	private static CommonJsonEntity<PhotoCmd> entityPhotoCmd;

	/**
	 * Message.what carries the ordinal, and handleMessage maps it back with values()[what], so the
	 * order of these constants is the message code.
	 */
	private enum SdkEvent {
		SDK_EVENT_GET_GPS_DELAYED,
		SDK_EVENT_SEND_PHOTO_CMD,
		SDK_EVENT_SEND_AVM_CMD,
		SDK_EVENT_DOWNLOAD_CALIB_CONFIG,
		SDK_EVENT_UPDATE_CALIB_CONFIG,
		SDK_EVENT_DOWNLOAD_MODEL,
		SDK_EVENT_EXTRACT_MODEL
	}

	private DeviceInfoThread(String name, Context context) {
		super(name);
		Log.d(TAG, "init Thread");
	}

	private DeviceInfoThread(String name) {
		super(name);
		Log.d(TAG, "init Thread");
	}

	/**
	 * Creates the singleton lazily but does not start it; startThread must run before the looper
	 * and handler exist.
	 */
	public static DeviceInfoThread getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceInfoThread(TAG, context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Acts on mInstance rather than on the receiver, creating it first if it is null, and starts
	 * it only when it is not already alive.
	 */
	public void startThread() {
		if (null == mInstance) {
			mInstance = new DeviceInfoThread(TAG);
		}

		Log.d(TAG, "start Thread entry. mInstance:" + mInstance
				+ " mInstance.isAlive:" + mInstance.isAlive());

		if (null != mInstance && !mInstance.isAlive()) {
			Log.d(TAG, "start Thread start now");
			mInstance.start();
		}

		Log.d(TAG, "start Thread exit. mInstance:" + mInstance
				+ " mInstance.isAlive:" + mInstance.isAlive());
	}

	/**
	 * Unregisters from EventBus, quits the looper and clears the singleton; quitting the looper
	 * discards pending messages, including the scheduled GPS poll.
	 */
	public void stopThread() {
		Log.d(TAG, "stop Thread. mInstance:" + mInstance
				+ " mInstance.isAlive:" + (null != mInstance && mInstance.isAlive()));

		if (null != mInstance && mInstance.isAlive()) {
			EventBus.getDefault().unregister(this);
			mInstance.quit();
			mInstance = null;
			Log.d(TAG, "stop Thread completed");
		}
	}

	@Override
	protected void onLooperPrepared() {
		mHandler = new Handler(getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				Object obj = msg.obj;
				// Maps the message code back to an SdkEvent; a what outside the enum's range would
				// throw ArrayIndexOutOfBoundsException.
				switch (SdkEvent.values()[what]) {
					case SDK_EVENT_GET_GPS_DELAYED: {
						getGPSDelayed();
					}
						break;
					case SDK_EVENT_DOWNLOAD_CALIB_CONFIG: {
						// Config comes first: a missing local config or an MD5 mismatch requests
						// download "0", otherwise the chain moves on to the model step; after a
						// download, avm_result OK comes back as SDK_EVENT_UPDATE_CALIB_CONFIG.
						if (!checkCalibConfigFileAndVerify()) {
							setAvmCmd("dlfile", "0");
						} else {
							sendSdkEvent(SdkEvent.SDK_EVENT_DOWNLOAD_MODEL);
						}
					}
						break;
					// Reached once the config download is reported OK; the UI reloads the config,
					// then the model step follows.
					case SDK_EVENT_UPDATE_CALIB_CONFIG: {
						sendAvmUIToSwitchCalibConfig();
						sendSdkEvent(SdkEvent.SDK_EVENT_DOWNLOAD_MODEL);
					}
						break;
					case SDK_EVENT_DOWNLOAD_MODEL: {
						// Skips an incomplete descriptor, downloads the archive when it is missing
						// or differs by MD5, and otherwise extracts it and notifies the UI; a
						// finished download returns as SDK_EVENT_EXTRACT_MODEL.
						if (verifyModelInfo()) {
							if (!checkModelArchiveFileExistAndVerify()) {
								setAvmCmd("dlfile", "model");
							} else {
								if (checkAndExtractModel()) {
									Log.d(TAG, "extract model file successfully");
									sendAvmUIToSwitchModel();
								}
							}
						}
					}
						break;
					case SDK_EVENT_EXTRACT_MODEL: {
						if (checkAndExtractModel()) {
							Log.d(TAG, "extract model file successfully");
							sendAvmUIToSwitchModel();
						}
					}
						break;
					case SDK_EVENT_SEND_PHOTO_CMD: {
						// Serializes the shared entity with fastjson at send time, not when it was
						// queued.
						String cmdString = JSON.toJSONString(obj);
						String infoFormatted = "send cmd --->" + cmdString;
						Log.i(TAG, infoFormatted);
						mPhoneSdkTcpClient.sendMessageToServer(cmdString);
					}
						break;
					case SDK_EVENT_SEND_AVM_CMD: {
						AvmCmdWithParam cmdInfo = (AvmCmdWithParam) obj;
						// The cmd string holds the serialized avm_cmd JSON; the other fields give
						// the operation and, for downloads, the file, md5, size and target path.
						mAvmP2PTcpClient.sendMessageWithParamToServer(cmdInfo.getCmd(), cmdInfo);
					}
						break;
					default:
						break;
				}
			}
		};

		// The clients exist before the first GPS request needs mGpsP2PTcpClient, and EventBus
		// registration comes after the handler exists, since onMessageEvent queues events onto it.
		mAvmP2PTcpClient = new VehicleP2PTcpClient(18002);
		mGpsP2PTcpClient = new VehicleP2PTcpClient(18003);
		mPhoneSdkTcpClient =
				new VehicleP2PTcpClient(18100);
		EventBus.getDefault().register(this);
		// Sends the first GPS request now; each run reschedules itself, giving a poll every
		// TIMEOUT_GET_GPS_INFO ms until the looper quits.
		getGPSDelayed();
	}

	/**
	 * Posts an event with no payload; it is silently dropped when there is no instance or the
	 * handler is not ready yet.
	 */
	private static void sendSdkEvent(SdkEvent event) {
		Message msg = Message.obtain();
		msg.what = event.ordinal();
		sendMessageToInstance(msg);
	}

	private static void sendMessageToInstance(Message msg) {
		if (mInstance != null) {
			Handler handler = mInstance.mHandler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Asks the vehicle for its avm_info; the reply comes back through onMessageEvent and starts
	 * the config and model sync.
	 */
	public void syncAvmConfig() {
		setAvmCmd("query", "");
	}

	/**
	 * Builds a take command for the given device id with a fixed target path; the socket send
	 * happens later on the looper thread.
	 */
	public static void sendPhotoCmd(String clientId) {
		Message msg = Message.obtain();
		msg.what = SdkEvent.SDK_EVENT_SEND_PHOTO_CMD.ordinal();
		PhotoCmd photoCmd = new PhotoCmd();
		photoCmd.setCmd("take");
		photoCmd.setDeviceId(clientId);
		Log.d(TAG, "clientId:" + clientId);
		photoCmd.setFile("/sdcard/3603D/whole");

		if (null == entityPhotoCmd) {
			entityPhotoCmd = new CommonJsonEntity<PhotoCmd>();
		}
		entityPhotoCmd.setTopic("photo_cmd");
		entityPhotoCmd.setData(photoCmd);

		msg.obj = entityPhotoCmd;
		sendMessageToInstance(msg);
	}

	/**
	 * Runs on the looper thread: it sends a gps get command, then re-posts its own event with the
	 * delay, which keeps the poll going.
	 */
	private void getGPSDelayed() {
		GpsCmd gpsCmd = new GpsCmd();
		gpsCmd.setCmd("get");

		CommonJsonEntity<GpsCmd> entity = new CommonJsonEntity<>();
		entity.setTopic("gps_cmd");
		entity.setData(gpsCmd);

		String gpsCmdString = JSON.toJSONString(entity);
		mGpsP2PTcpClient.sendMessageToServer(gpsCmdString);

		Message msg = Message.obtain();
		msg.what = SdkEvent.SDK_EVENT_GET_GPS_DELAYED.ordinal();
		Handler handler = mInstance.mHandler;
		if (handler != null) {
			handler.sendMessageDelayed(msg, TIMEOUT_GET_GPS_INFO);
		}
	}

	/**
	 * Builds an avm_cmd and queues it for the AVM client. For example, setAvmCmd("query", "")
	 * posts an AvmCmdWithParam with operation AVM_CMD_QUERY (ordinal 0) and only the serialized
	 * JSON.
	 */
	public void setAvmCmd(String cmd, String param) {
		Log.d(TAG, "set avm cmd: cmd:" + cmd + " param:" + param);
		AvmCmdWithParam cmdWithParam;
		Message msg = Message.obtain();
		msg.what = SdkEvent.SDK_EVENT_SEND_AVM_CMD.ordinal();

		AvmCmd avmCmd = new AvmCmd();
		avmCmd.setCmd(cmd);
		avmCmd.setParam(param);

		if (null == entityAvmCmd) {
			entityAvmCmd = new CommonJsonEntity<>();
		}
		entityAvmCmd.setTopic("avm_cmd");
		entityAvmCmd.setData(avmCmd);

		msg.obj = entityAvmCmd;

		cmdWithParam = new AvmCmdWithParam();
		// Serialized before the branches, so every variant carries the same avm_cmd body whatever
		// extra fields it gets.
		cmdWithParam.setCmd(JSON.toJSONString(entityAvmCmd));

		boolean needSend = true;
		if (cmd.equals("query")) {
			cmdWithParam.setOperation(AvmCmdEnum.AVM_CMD_QUERY.ordinal());
			msg.obj = cmdWithParam;
		} else if (cmd.equals("dlfile") && param.equals("model")) {
			if (null == jsonAvmModel || !jsonAvmModel.containsKey("file")) {
				needSend = false;
				String infoFormated = "Sync avm config: not got avm model file.";
				Log.d(TAG, infoFormated);
			} else {
				msg.arg1 = AvmCmdEnum.AVM_CMD_DLFILE.ordinal();
				cmdWithParam.setOperation(AvmCmdEnum.AVM_CMD_DLFILE.ordinal());
				cmdWithParam.setFile(CompressUtils.getFileName(jsonAvmModel.getString("file")));
				cmdWithParam.setMd5(jsonAvmModel.getString("md5"));
				cmdWithParam.setName(jsonAvmModel.getString("model"));
				cmdWithParam.setSize(jsonAvmModel.getIntValue("size"));
				cmdWithParam.setWriteSize(0);
				// Model archives download into mModelPath, where
				// checkModelArchiveFileExistAndVerify and checkAndExtractModel look for them.
				cmdWithParam.setPath(mModelPath);

				msg.obj = cmdWithParam;
			}
		} else if (cmd.equals("dlfile") && param.equals("0")) {
			if (null == jsonAvmConfigArray || jsonAvmConfigArray.size() == 0) {
				needSend = false;
				String infoFormated = "Sync avm config: not got avm config files.";
				Log.d(TAG, infoFormated);
			} else {
				JSONObject jsonConfig = jsonAvmConfigArray.getJSONObject(0);
				msg.arg1 = AvmCmdEnum.AVM_CMD_DLFILE.ordinal();
				cmdWithParam.setOperation(AvmCmdEnum.AVM_CMD_DLFILE.ordinal());
				cmdWithParam.setFile(CompressUtils.getFileName(jsonConfig.getString("file")));
				String infoFormated = "Sync avm config: avm config:" + cmdWithParam.getFile();
				Log.d(TAG, infoFormated);

				cmdWithParam.setMd5(jsonConfig.getString("md5"));
				cmdWithParam.setSize(jsonConfig.getIntValue("size"));
				cmdWithParam.setWriteSize(0);
				cmdWithParam.setPath(mCalibConfigPath);

				msg.obj = cmdWithParam;
			}
		}
		if (needSend) {
			sendMessageToInstance(msg);
		} else {
			String infoFormated = "Sync avm config error, break.";
			Log.d(TAG, infoFormated);
		}
	}

	private void sendAvmUIToSwitchModel() {
		String modelBianryFile = checkAndGetModelBinaryFile();
		String infoFormatted = "sendAvmUIToSwitchModel modelBianryFile:"
					+ modelBianryFile;

		Log.d(TAG, infoFormatted);
		// Posts only when a binary was found and some subscriber listens for AvmUIMessage.
		if (!modelBianryFile.isEmpty() &&
				EventBus.getDefault().hasSubscriberForEvent(AvmUIMessage.class)) {

			AvmUIMessage avmUIMessage = new AvmUIMessage();
			avmUIMessage.setEventType(AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_MODEL_FILE);
			avmUIMessage.setModelBinaryFilePath(modelBianryFile);
			EventBus.getDefault().post(avmUIMessage);
		}
	}

	private void sendAvmUIToSwitchCalibConfig() {
		if (EventBus.getDefault().hasSubscriberForEvent(AvmUIMessage.class)) {
			AvmUIMessage avmUIMessage = new AvmUIMessage();
			avmUIMessage.setEventType(AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_CALIB_CONFIG_FILE);
			EventBus.getDefault().post(avmUIMessage);
		}
	}

	/**
	 * Returns the model binary's path, or "" when info.json is missing, empty or lacks file_name,
	 * or when the named file escapes the folder or does not exist.
	 */
	private String checkAndGetModelBinaryFile() {
		String modelFilePath = "";
		String modelBinaryFilePath = "";
		String modelFileName = CompressUtils.getFileName(jsonAvmModel.getString("file"));
		Log.d(TAG, "modelFileName:" + modelFileName);
		String modelFormatStrTemp = CompressUtils.getFileBaseName(modelFileName);
		String modelFormatStr = CompressUtils.getFileBaseName(modelFormatStrTemp);
		// Drops the first six characters of the twice-stripped archive name to get the extracted
		// folder's name; for example, "abcdefXYZ" gives folder mModelPath + "XYZ". A shorter name
		// throws StringIndexOutOfBoundsException.
		modelFormatStr = modelFormatStr.substring(6);

		modelFilePath = mModelPath + modelFormatStr;

		String modelInfoJson = modelFilePath + "/info.json";
		boolean infoJsonExist = CompressUtils.fileExists(modelInfoJson);
		if (infoJsonExist) {
			String strInfoJson = CompressUtils.readToString(modelInfoJson);
			if (!strInfoJson.isEmpty()) {
				JSONObject jsonModelInfo = JSON.parseObject(strInfoJson);
				if (null != jsonModelInfo && jsonModelInfo.containsKey("file_name")) {
					String modelName = jsonModelInfo.getString("file_name");
					modelBinaryFilePath = modelFilePath + "/" + modelName;
					// Rejects a file_name such as "../x" that resolves outside the model folder
					// once the path is made canonical.
					if (!isInsideDirectory(modelFilePath, modelBinaryFilePath)) {
						Log.d(TAG, modelBinaryFilePath + " is not inside " + modelFilePath);
						return "";
					}
					boolean bFileExist = CompressUtils.fileExists(modelBinaryFilePath);
					if (bFileExist) {
						Log.d(TAG, "modelBinaryFilePath:" + modelBinaryFilePath);
						return modelBinaryFilePath;
					} else {
						Log.d(TAG, modelBinaryFilePath + " doesn't exist!");
					}
				} else {
					Log.d(TAG, modelInfoJson  + " doesn't contain name_en!");
				}
			} else {
				Log.d(TAG, modelInfoJson  + " is empty!");
			}
		} else {
			Log.d(TAG, modelInfoJson  + " doesn't exist!");
		}

		return "";
	}

	/**
	 * Canonical paths resolve ".." and symlinks; appending the separator keeps "/a/bc" from
	 * counting as inside "/a/b", and the base folder itself never counts.
	 */
	private static boolean isInsideDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean verifyModelInfo() {
		// An avm_info with a config but no model gives no model to fetch.
		if (null == jsonAvmModel) {
			return false;
		}
		String modelFileName = CompressUtils.getFileName(jsonAvmModel.getString("file"));
		String md5 = jsonAvmModel.getString("md5");
		int fileSize = jsonAvmModel.getInteger("size");

		Log.d(TAG, "modelFileName:" + modelFileName);

		// The descriptor passes only with a non-empty file name, a non-empty md5 and a non-zero
		// size; anything else stops the model step.
		if (modelFileName.isEmpty() ||
				md5.isEmpty() ||
				(0 == fileSize)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true when the local file matches element 0's md5 or the array is empty; returns
	 * false when the file is missing, the hashes differ or hashing throws.
	 */
	private boolean checkCalibConfigFileAndVerify() {
		boolean calibConfigFileExist = CompressUtils.fileExists(mCalibConfigFile);
		if (!calibConfigFileExist) {
			return false;
		}

		// This step is queued only after an avm_info that set the array, and an empty array counts
		// as nothing to sync.
		if (jsonAvmConfigArray.size() > 0) {
			JSONObject jsonConfig = jsonAvmConfigArray.getJSONObject(0);
			String md5 = jsonConfig.getString("md5");
			String infoFormated = "dest config file md5:" + md5;
			Log.d(TAG, infoFormated);

			try {
				String localMd5 = FirmwareUpdateActivity.fileMD5(mCalibConfigFile);
				infoFormated = "local config file md5:" + localMd5;
				Log.d(TAG, infoFormated);
				if (null != localMd5 && localMd5.equals(md5)) {
					infoFormated = "config file:" + mCalibConfigFile
							+ " exists and is the same.";
					Log.d(TAG, infoFormated);
					return true;
				} else {
					infoFormated = "config file:" + mCalibConfigFile
							+ " is not the same, will sync.";
					Log.d(TAG, infoFormated);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * True only when the archive exists in mModelPath and its MD5 equals the descriptor's; a null
	 * hash or an IOException gives false.
	 */
	private boolean checkModelArchiveFileExistAndVerify() {
		String modelFilePath = "";
		String modelFileName = CompressUtils.getFileName(jsonAvmModel.getString("file"));
		Log.d(TAG, "modelFileName:" + modelFileName);
		modelFilePath = mModelPath + modelFileName;
		Log.d(TAG, "will check modelFile:" + modelFilePath);
		String md5 = jsonAvmModel.getString("md5");

		boolean modelFileExist = CompressUtils.fileExists(modelFilePath);
		if (!modelFileExist) {
			return false;
		}

		try {
			String localFileMd5 = FirmwareUpdateActivity.fileMD5(modelFilePath);
			if (null != localFileMd5 && localFileMd5.equals(md5)) {
				String infoFormated = "modelFile:" + modelFilePath
						+ " exists and is the same.";
				Log.d(TAG, infoFormated);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Re-verifies the archive, then extracts it into mModelPath itself; checkAndGetModelBinaryFile
	 * later finds the extracted subfolder from the archive name.
	 */
	private boolean checkAndExtractModel() {
		String modelFileName = CompressUtils.getFileName(jsonAvmModel.getString("file"));
		Log.d(TAG, "modelFileName:" + modelFileName);
		String modelFilePath = mModelPath + modelFileName;
		Log.d(TAG, "modelFile:" + modelFilePath);

		boolean modelFileExistAndSame = checkModelArchiveFileExistAndVerify();
		if (modelFileExistAndSame) {
			String modelFormatStrTemp = CompressUtils.getFileBaseName(modelFileName);
			String modelFormatStr = CompressUtils.getFileBaseName(modelFormatStrTemp);
			// Same folder-name derivation as in checkAndGetModelBinaryFile, so both places must
			// change together.
			modelFormatStr = modelFormatStr.substring(6);
			File modelFileToExtract = new File(modelFilePath);
			Log.d(TAG, "subDir:" + modelFormatStr + " mModelPath:" + mModelPath);
			boolean extractSuccess = false;
			try {
				extractSuccess = CompressUtils.unTarGzFile(modelFileToExtract, mModelPath);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if (extractSuccess) {
				return true;
			}
		}
		return false;
	}

	@Subscribe
	public void onMessageEvent(DeviceInfoMessage deviceInfoMessage) {
		JSONObject jsonAvmInfo = deviceInfoMessage.getJsonObject();
		Log.d(TAG, "jsonAvmInfo:" + jsonAvmInfo.toJSONString());
		if (jsonAvmInfo.containsKey("topic") &&
				jsonAvmInfo.containsKey("data")) {
			String topic = jsonAvmInfo.getString("topic");
			if (topic.equals("avm_info")) {
				boolean newAvmModel = false;
				JSONObject jsonData = jsonAvmInfo.getJSONObject("data");
				// When a config is present, the model download is not queued directly; the config
				// step, queued once the model below is read, queues it once the config is already
				// current or after it has been updated.
				if (jsonData.containsKey("config")) {
					jsonAvmConfigArray = jsonData.getJSONArray("config");
					newAvmModel = true;
				}

				if (jsonData.containsKey("model")) {
					jsonAvmModel = jsonData.getJSONObject("model");
					String infoFormatted = "jsonAvmModel:" + jsonAvmModel.toJSONString();
					Log.d(TAG, infoFormatted);
					// the config download chain continues with the model download itself
					if (!newAvmModel) {
						sendSdkEvent(SdkEvent.SDK_EVENT_DOWNLOAD_MODEL);
					}
				}
				// For example, data with both config and model stores both and queues only
				// DOWNLOAD_CALIB_CONFIG, while data with only a model queues DOWNLOAD_MODEL.
				if (newAvmModel) {
					sendSdkEvent(SdkEvent.SDK_EVENT_DOWNLOAD_CALIB_CONFIG);
				}
			} else if (topic.equals("avm_result")) {
				JSONObject jsonData = jsonAvmInfo.getJSONObject("data");
				if (jsonData.containsKey("result")) {
					String result = jsonData.getString("result");
					String file = jsonData.getString("file");
					// Reads the config and model descriptors from the last avm_info; one it did not
					// carry matches no file.
					JSONObject jsonConfig = (null == jsonAvmConfigArray || jsonAvmConfigArray.isEmpty())
							? null : jsonAvmConfigArray.getJSONObject(0);
					// Any result other than "OK" is ignored.
					if (result.equals("OK")) {
						String infoFormatted = " avm_result OK!";
						Log.d(TAG, infoFormatted);
						String modelFileName = null == jsonAvmModel ? null : CompressUtils.getFileName(jsonAvmModel.getString("file"));
						String configFileName = null == jsonConfig ? null : CompressUtils.getFileName(jsonConfig.getString("file"));
						String infoFormated = " avm_result modelFileName:" + modelFileName;
						Log.d(TAG, infoFormated);
						infoFormated = " avm_result configFileName:" + configFileName;
						Log.d(TAG, infoFormated);
						infoFormated = " avm_result file:" + file;
						Log.d(TAG, infoFormated);
						// The model name is checked first, so a file whose name matches both the
						// model and the config triggers only extraction.
						if (file.equals(modelFileName)) {
							infoFormated = " avm_result extract model:" + jsonAvmModel.getString("file");
							Log.d(TAG, infoFormated);
							sendSdkEvent(SdkEvent.SDK_EVENT_EXTRACT_MODEL);
						} else if (file.equals(configFileName)) {
							sendSdkEvent(SdkEvent.SDK_EVENT_UPDATE_CALIB_CONFIG);
						}
					}
				}
			} else if (topic.equals("gps_info")) {
				// The whole message goes to the map UI, and only when some subscriber listens for
				// MapUIMessage.
				MapUIMessage mapUIMessage = new MapUIMessage(jsonAvmInfo);
				if (EventBus.getDefault().hasSubscriberForEvent(MapUIMessage.class)) {
					EventBus.getDefault().post(mapUIMessage);
				}
			}
		}
	}
}
