/*
 * Connects the app to the Xiaomi push service by implementing the PushPlatformBase hooks as calls
 * to MiPushClient: register, enable, disable and registration-id lookup. Register reads two values
 * through PlatformConfig.getMetaData and calls registerPush only when both are non-empty. Register
 * logs any failure and never throws it to the caller. All log text comes from a static array that
 * the class loader fills once through decode.
 */
package cn.jpush.android.mipush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.storage.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送实现
 * 
 */
public final class MiPushPlatform extends PushPlatformBase {
	private final static String[] strings;

	/**
	 * 注册
	 * 
	 * @param context
	 *            上下文
	 */
	@Override
	protected final void register(Context context) {
		// With a null context, register logs and returns before any metadata is read or any client
		// call is made.
		if (context == null) {
			Logger.info(strings[4], strings[3]);
			return;
		}

		// Catching Throwable, not just Exception, means errors raised by the metadata lookup or by
		// MiPushClient are also logged instead of reaching the caller.
		try {
			final String appKey = PlatformConfig.getMetaData(context,
					strings[1]);
			final String appId = PlatformConfig.getMetaData(context,
					strings[5]);
			Logger.debug(strings[4], strings[7] + appKey + strings[6]
					+ appId);

			// Both values are required; registerPush takes appId first and appKey second, the
			// reverse of the order they are read in.
			if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
				Logger.notice(strings[4], strings[2]);
				return;
			}

            MiPushClient.registerPush(context, appId, appKey);
		} catch (Throwable e) {
			Logger.error(strings[4], strings[0], e);
		}
	}

	/**
	 * 启用推送
	 */
	@Override
	protected final void enable(Context context) {
		Logger.verbose(strings[4], strings[9]);
		// enable and disable log the same message for a null context and then skip the client
		// call.
		if (context == null) {
			Logger.info(strings[4], strings[8]);
			return;
		}
		
		MiPushClient.enablePush(context);
	}

	/**
	 * 停用推送
	 */
	@Override
	protected final void disable(Context context) {
		Logger.verbose(strings[4], strings[10]);
		if (context == null) {
			Logger.info(strings[4], strings[8]);
			return;
		}
		
		MiPushClient.disablePush(context);
	}

	/**
	 * 获取regId
	 * 
	 * @param context
	 *            上下文
	 */
	@Override
	protected final String getRegId(Context context) {
		// Unlike the other methods there is no null check here: the context goes straight to
		// MiPushClient.getRegId.
		return MiPushClient.getRegId(context);
	}

	static {
		// The array holds 11 entries, so every index used above must stay between 0 and 10.
		String[] decoded = new String[11];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		decoded[6] = decode("");
		decoded[7] = decode("");
		decoded[8] = decode("");
		decoded[9] = decode("");
		decoded[10] = decode("");
		strings = decoded;
	}

	/**
	 * 按字符位置异或还原字符串，至少处理第一个字符
	 */
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5
		// and 10 use 18 and position 7 uses 99; the result is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 56;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
