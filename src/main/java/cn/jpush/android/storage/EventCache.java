/*
 * Keeps recent PushEvents in a bounded in-memory queue and also saves them as a serialized list in
 * the app's private files. cacheEvent builds the queue on its first call from the saved list. It
 * rejects a null context or event and reports duplicates found by contains. It then appends the
 * event to both stores, dropping the oldest entry when memory holds 200 or disk holds 50. saveList
 * and loadList use Java serialization through openFileOutput and openFileInput, always under the
 * key strings[9]. A read failure deletes the file, so the next save starts from an empty list.
 * Every method is static synchronized, so they all share one class-level lock.
 */
package cn.jpush.android.storage;

import android.content.Context;

import cn.jpush.android.data.PushEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 推送事件缓存
 * 
 */
public final class EventCache {
	private final static String[] strings;

	/**
	 * Public and null until the first cacheEvent call; after that it is a ConcurrentLinkedQueue
	 * that other code can read directly.
	 */
	public static Queue<PushEvent> pendingEvents = null;

	/**
	 * 保存事件到缓存
	 * 
	 * @return 是否已经存在
	 */
	public static synchronized boolean cacheEvent(Context context, PushEvent event) {

		// This lazy load runs before the null-context check, so a first call with a null context
		// leaves the queue empty (loadList returns null for it), and later calls never reload
		// because the field is then non-null.
		if (pendingEvents == null) {
			pendingEvents = new ConcurrentLinkedQueue<PushEvent>();
			try {
				ArrayList<PushEvent> pe = loadList(context, strings[9]);
				if (pe != null && !pe.isEmpty()) {
					for (PushEvent e : pe) {
						pendingEvents.offer(e);
					}
				}
			} catch (Exception e) {
				Logger.error(strings[0], strings[12] + e.getMessage());
			}

		}

		if (context == null) {
			Logger.error(strings[0], strings[10]);
			return false;
		}

		if (event == null) {
			Logger.error(strings[0], strings[13]);
			return false;
		}
		// contains scans the queue with PushEvent.equals; a match returns true ("already cached")
		// without writing to disk.
		if (pendingEvents.contains(event)) {
			Logger.info(strings[0], strings[11] + event);
			return true;
		}

		// Example: with 200 queued events, poll drops the head and offer brings the size back to
		// 200.
		if (pendingEvents.size() >= 200) {
			// 内存 去掉最早放入的
			pendingEvents.poll();
		}
		pendingEvents.offer(event);

		try {
			// The disk list is reread on every call instead of being built from the queue, so the
			// two stores can hold different events. Example: 50 saved entries lose index 0, and
			// the new event is appended, keeping 50.
			ArrayList<PushEvent> pendingList = loadList(context, strings[9]);

			// A defensive check: loadList returns null only for a null context, which was rejected
			// above.
			if (pendingList == null) {
                pendingList = new ArrayList<PushEvent>();
			}

            if (pendingList.size() >= 50) {
                // 硬盘 - 默认50条，去掉最早放入的
                pendingList.remove(0);
            }

            pendingList.add(event);

			saveList(context, strings[9], pendingList);
		} catch (Exception e) {
			Logger.error(strings[0], strings[8] + e.getMessage());
		}

		// false means the event was newly added, even if the disk write failed.
		return false;
	}

	private synchronized static <T> void saveList(Context context, String key,
			ArrayList<T> list) {
		Logger.debug(strings[0], strings[6]);
		if (context == null) {
			Logger.warn(strings[0], strings[1]);
			return;
		}
		if (list == null) {
			Logger.warn(strings[0], strings[7]);
			return;
		}

		try {
			// MODE_PRIVATE replaces the whole file on each save, so the list written here is the
			// complete saved state.
			ObjectOutputStream output = new ObjectOutputStream(
					context.openFileOutput(key, Context.MODE_PRIVATE));
			output.writeObject(list);
			output.close();
		} catch (FileNotFoundException e) {
			Logger.error(strings[0], strings[5] + e.getMessage());
		} catch (IOException e) {
			Logger.error(strings[0], strings[4] + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized static <T> ArrayList<T> loadList(Context context,
			String key) {
		if (context == null) {
			Logger.warn(strings[0], strings[1]);
			return null;
		}

		// A missing or unreadable file leaves this empty list as the result, so callers get an
		// empty list, not null.
		ArrayList<T> list = new ArrayList<T>();
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(context.openFileInput(key));
			// The cast is checked only against ArrayList; a file holding another type throws
			// ClassCastException, which is caught below and causes the file to be deleted.
			list = (ArrayList<T>) inputStream.readObject();
		} catch (Exception e) {
			Logger.warn(strings[0], strings[3]	+ e.getMessage());
			// 读取失败后删除文件，重新缓存
			deleteFile(context, key);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.warn(strings[0], strings[2]+ e.getMessage());
				}
			}
		}
		return list;
	}

	private synchronized static void deleteFile(Context context, String key) {
		if (context == null) {
			Logger.warn(strings[0], strings[1]);
			return;
		}

		// openFileOutput and openFileInput work inside getFilesDir, so this resolves to the same
		// file saved under key; the result of delete is ignored.
		File f = new File(context.getFilesDir(), key);
		if (f.exists()) {
			f.delete();
		}
	}

	static {
		// 14 entries; valid indexes run from 0 to 13.
		String[] decoded = new String[14];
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
		decoded[11] = decode("");
		decoded[12] = decode("");
		decoded[13] = decode("");
		strings = decoded;
	}

	/**
	 * 按字符位置异或还原字符串，至少处理第一个字符
	 */
	private static String decode(String encoded) {
		// Same position-modulo-5 XOR scheme as the other classes, with the keys 1, 38, 99, 45 and
		// 31, followed by interning.
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 31;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
