/*
 * Keeps one process-wide record of which of the push, message, analytics and share SDK types are
 * present, found once by class lookup when the instance is built, and turns it into flag words and
 * version reports. reportPendingStates sends a binary state packet through ServiceWorker for each
 * type whose current version differs from the last one saved in SharedPrefs, keeping the request
 * id. The success, failure and timeout callbacks take that id back out, and only success saves the
 * version. When nothing is left to report, ServiceWorker's reset is called.
 */
package cn.jiguang.cache.store;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.stat.model.SharedPrefs;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.log.Log2;

import java.util.HashMap;
import java.util.Map;

public final class SdkStateManager 
{
  /**
   * Created lazily under lock by getInstance and never replaced afterwards.
   */
  private static SdkStateManager instance;
  /**
   * Filled once at class load and read by index throughout, for log text, class names, pref key
   * prefix and status strings.
   */
  private static final String[] stringTable;
  private static Object lock = new Object(); 
  /**
   * The four availability flags are set only in the constructor, so they stay fixed for the life
   * of the instance.
   */
  private boolean pushAvailable = false;
  private boolean messageAvailable = false;
  private boolean analyticsAvailable = false;
  private boolean shareAvailable = false;
  /**
   * Maps the request id written into each state packet to the SDK type name, so the reply
   * callbacks can tell which version to save.
   */
  private Map<Long, String> pendingTags;
  /**
   * Stays within 0..255 because nextSequence masks it.
   */
  private short sequence;

  static
  {
	  String[] encoded = new String[] {
			  "", "", "", "", "", "", "", "", "", "",
			  "", "", "", "", "", "", "", "", "", "",
			  "", "", "", "", "", "", "", "", ""
	  };
	  String[] decoded = new String[encoded.length];
	  for (int index = 0; index < encoded.length; index++)
	  {
		  // Decoding in this static block means every index is ready before any method can run.
		  decoded[index] = decodeString(encoded[index]);
	  }
	  stringTable = decoded;
  }

  // XOR each character with a key that repeats every five characters
  private static String decodeString(String value)
  {
	  char[] chars = value.toCharArray();
	  for (int pos = 0; pos < chars.length; pos++)
	  {
		  int slot = pos % 5;
		  chars[pos] = (char) (chars[pos] ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 34 : 62 : 44 : 86 : 110));
	  }
	  return new String(chars).intern();
  }
  
  private SdkStateManager()
  {
	  pendingTags = new HashMap<Long, String>();
	  pushAvailable = hasPushClass();
	  messageAvailable = hasMessageClass();
	  analyticsAvailable = hasAnalyticsClass();
	  shareAvailable = hasShareClass();
  }
  
  /**
   * The lock makes sure concurrent first calls build only one instance, and so run the class
   * probes only once.
   */
  public static SdkStateManager getInstance()
  {
	  synchronized(lock)
	  {
		  if(instance == null)
			  instance = new SdkStateManager();
		  return instance;
	  }
  }
  
  /**
   * Returns the SDK's current version only when it is non-empty and differs from the value saved
   * under the prefix plus the name; otherwise it logs and returns "". For example, current "2.0"
   * with saved "1.9" gives "2.0", and once onReportSuccess saves "2.0" it gives "".
   */
  private static String readChangedValue(final Context context, final String eventName)
  {
	  // Every SdkUtil lookup in this class is preceded by init.
	  SdkUtil.init();
	  String version = SdkUtil.getSdkVersion(eventName, "");
	  String reported = SharedPrefs.getString(context, SdkStateManager.stringTable[11] + eventName, "");
	  if (!TextUtils.isEmpty(version) && !version.equals(reported)) {
	      return version;
	  } else {
	      Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[13] + eventName + SdkStateManager.stringTable[12] + (TextUtils.isEmpty(version) ? SdkStateManager.stringTable[14] : version));
	  }
	  return "";
  }
  
  private void reportState(final short type, final String value, final String eventName)
  {
	  Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[20] + eventName + SdkStateManager.stringTable[18] + type + SdkStateManager.stringTable[19] + value);
	  long userId = SdkState.getUid();
	  int sessionId = SdkState.getSid();
	  long requestId = SdkState.getRequestId();
	  // After the header the fixed fields take 26 bytes (2+1+1+8+4+8+1+1) before the
	  // length-prefixed value.
	  OutputDataUtil outputDataUtil = new OutputDataUtil(20480);
      outputDataUtil.writeU16(0);// 长度占位, 最后回填
      outputDataUtil.writeU8(0);// 0 保留
      outputDataUtil.writeU8(0x1a);// 0x1a 数据类型 sdk 状态
      outputDataUtil.writeU64(requestId);
      outputDataUtil.writeU32(sessionId);
      outputDataUtil.writeU64(userId);
      outputDataUtil.writeU8(type);
      outputDataUtil.writeU8(1);
      outputDataUtil.writeByteArrayincludeLength(value.getBytes());
      // The length written back is the buffer's current position, so it counts the whole packet,
      // header included.
      outputDataUtil.writeU16At(outputDataUtil.current(), 0);
      byte[] statDataBuf = outputDataUtil.toByteArray();
      ServiceWorker.getInstance();
      ServiceWorker.forwardBytes(statDataBuf, SdkType.JCORE.name(), 0);
      // Recorded after forwarding so a reply can be matched by request id; a second report under
      // the same id replaces the stored name.
      pendingTags.put(requestId, eventName);
  }
  
  public static boolean isEnabled()
  {
	  SdkUtil.init();
	  return SdkUtil.isEnabled(0);
  }
  
  private static boolean hasPushClass()
  {
	  // Stays true unless Class.forName throws ClassNotFoundException; other errors from loading
	  // are not caught and leave the method.
	  boolean found = true;
      try
      {
          Class.forName(SdkStateManager.stringTable[4]);
          
      } catch (ClassNotFoundException e)
      {
    	  found = false;
          Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[3] + e.getMessage());
      }
      Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[3] + found);
      return found;
  }
   

  private static boolean hasMessageClass()
  {
	  boolean found = true;
      try
      {
    	  Class.forName(SdkStateManager.stringTable[17]);
          
      } catch (ClassNotFoundException e)
      {
    	  found = false;
          Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[16] +e.getMessage());
      }
      Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[16]+found);
      return found;
  }

 
  private static boolean hasAnalyticsClass()
  {
	  boolean found = true;
      try
      {
          Class.forName(SdkStateManager.stringTable[1]);
          
      } catch (ClassNotFoundException e)
      {
    	  found = false;
          Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[0]+e.getMessage());
      }
      Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[0]+found);
      return found;
  }

  
  private static boolean hasShareClass()
  {
	  boolean found = true;
      try
      {
    	  Class.forName(SdkStateManager.stringTable[23]);
          
      } catch (ClassNotFoundException e)
      {
    	  found = false;
          Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[22]+e.getMessage());
      }
      Log2.verbose(SdkStateManager.stringTable[2], SdkStateManager.stringTable[22]+found);
      return found;
  }

 public final void reportPendingStates(final Context context)
  {
      if (context== null)
      {
    	  Log2.warn(SdkStateManager.stringTable[2], SdkStateManager.stringTable[21]);
          return;
      }
      // All four versions are read before any packet is sent, and each type is sent with its own
      // code (1, 2, 4, 5) whether or not its class was found.
      String pushVersion = SdkStateManager.readChangedValue(context, SdkType.JPUSH.name());
      String messageVersion = SdkStateManager.readChangedValue(context, SdkType.JMESSAGE.name());
      String analyticsVersion = SdkStateManager.readChangedValue(context, SdkType.JANALYTICS.name());
      String shareVersion = SdkStateManager.readChangedValue(context, SdkType.JSHARE.name());
      if (!TextUtils.isEmpty(pushVersion))
      {
          reportState((short) 1, pushVersion, SdkType.JPUSH.name());
      }
      if (!TextUtils.isEmpty(messageVersion))
      {
          reportState((short) 2, messageVersion, SdkType.JMESSAGE.name());
      }
      if (!TextUtils.isEmpty(analyticsVersion))
      {
          reportState((short) 4, analyticsVersion, SdkType.JANALYTICS.name());
      }
      if (!TextUtils.isEmpty(shareVersion))
      {
          reportState((short) 5, shareVersion, SdkType.JSHARE.name());
      }
  }
  

 public final void onReportSuccess(final Context context, long timeMillis)
  {
	  // Removing the entry means a repeated reply for the same id lands in the "unknown id" log
	  // branch.
	  String name = pendingTags.remove(timeMillis);
      if (!TextUtils.isEmpty(name))
      {
    	  Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[24]+timeMillis+SdkStateManager.stringTable[5]+name);
          SdkUtil.init();
          // The version is read again here, so what gets saved is the value at reply time, not
          // necessarily the one that was sent.
          String curVal = SdkUtil.getSdkVersion(name, "");
          if (!TextUtils.isEmpty(curVal))
          {
              // 上报成功后，将上报成功的value写入sp中
              SharedPrefs.putString(context, SdkStateManager.stringTable[11]+name, curVal); 
        } else {
            // 当前值为空，只记录日志
        	Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[26]+name);
        }
      }
      else 
          Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[25]+timeMillis);
      
      // 没有需要上报的状态时调用 reset
      if(!hasPendingReport(context))
    	  ServiceWorker.getInstance().reset();
  }
  

 public final void onReportFailed(final Context context, long timeMillis, int errorCode)
  {
	  // Nothing is saved on failure, so the next readChangedValue still sees the change and the
	  // version is reported again.
	  String sdkName = pendingTags.remove(timeMillis);
      if (!TextUtils.isEmpty(sdkName))
      {
    	  Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[8]+timeMillis+SdkStateManager.stringTable[5]+sdkName+SdkStateManager.stringTable[7]+errorCode);
          SdkUtil.init();
          String version = SdkUtil.getSdkVersion(sdkName, "");
          if(TextUtils.isEmpty(version))
        	  Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[6] + sdkName);
      }
      else 
          Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[9]+timeMillis);
      
      
      // 没有待处理的上报且 push/message 都不可用时调用 reset
      if(pendingTags!=null && !pendingTags.isEmpty() || messageAvailable || pushAvailable)
    	  return;
      
      // Reached only when no reply is awaited and neither push nor message is available; unlike
      // onReportSuccess it does not check for unsent analytics or share changes.
      ServiceWorker.getInstance().reset();
  }
  
 public final String getMessageStatus()
 {
	 // Picks one of two fixed table strings; nothing else affects the result.
	 if(messageAvailable) {
		 return stringTable[28];
	 }
		 
	 return stringTable[27];
 }
  

 public final void onReportTimeout(final Context context, long timeMillis)
  {   
	  Log2.debug(SdkStateManager.stringTable[2], SdkStateManager.stringTable[10]+timeMillis);
      // Removing an id that is not in the map has no effect, so late or duplicate timeouts are
      // harmless.
      pendingTags.remove(timeMillis);
      
      
      // 没有待处理的上报且 push/message 都不可用时调用 reset
      if(pendingTags!=null && !pendingTags.isEmpty() || messageAvailable || pushAvailable)
    	  return;
      
      ServiceWorker.getInstance().reset();

  }
  
 
 public final boolean hasPendingReport(final Context context)
  {
	  // With push or message present the answer is always true, whatever the context; only when
	  // both are absent are analytics and share versions checked.
	  if((!messageAvailable) && (!pushAvailable)) {
		  boolean pending = false;
	        // A null context counts as nothing pending, after an error log.
	        if (context == null)
	        {
	            Log2.error(SdkStateManager.stringTable[2], SdkStateManager.stringTable[15]);
	        } else
	        {
	        	
	        	// Stops at the first type with a changed version, so analytics is read before
	        	// share.
	        	if((analyticsAvailable) && (!TextUtils.isEmpty(SdkStateManager.readChangedValue(context, SdkType.JANALYTICS.name())))) {
	        		 pending = true;
	        	} else if((shareAvailable) && (!TextUtils.isEmpty(SdkStateManager.readChangedValue(context, SdkType.JSHARE.name())))) {
	        		 pending = true;
	        	} else if((pushAvailable) && (!TextUtils.isEmpty(SdkStateManager.readChangedValue(context, SdkType.JPUSH.name())))) {
	        		 pending = true;
	        	} else if((messageAvailable) && (!TextUtils.isEmpty(SdkStateManager.readChangedValue(context, SdkType.JMESSAGE.name())))) {
	        		 pending = true;
	        	}
	        }
	        return (pending);
	  }
	  return true;

  }
  

 public final short buildFlagsWithMessage()
  {
	  // Bit 0x0001 marks push; the message bit is chosen below.
	  short flags = (short)(pushAvailable ? 0x0001: 0);
	 if(messageAvailable){
		 // A negative status code while not registered selects 0x0040 instead of 0x0020; for
		 // example push and message present with status -1 and unregistered gives 0x0041.
		 if(SdkState.getStatusCode() < 0 && !SdkState.isRegistered()) {
			 flags |= 0x0040;
		 } else {
			 flags |= 0x0020;
		 } 
	 } 
	 return flags;
  }
  
 public final short buildFlagsBasic()
 {
	 short flags = (short)(pushAvailable ? 0x0001: 0);
	     
	 // Unlike the two other builders, message always sets 0x0020 here, with no status check;
	 // analytics 0x0004 and share 0x0008 complete the word.
	 if(analyticsAvailable) {
		 flags |= 0x0004;
	 }
	 if(shareAvailable) {
		 flags |= 0x0008;
	 } if(messageAvailable) {
		 flags |= 0x0020;
	 } 
	 return flags;
 }
 
 public final short buildFlagsFull()
 {
	 // Combines the status-dependent message bit of buildFlagsWithMessage with the analytics and
	 // share bits of buildFlagsBasic.
	 short flags = (short)(pushAvailable ? 0x0001: 0);
     if(messageAvailable) {
    	 if(SdkState.getStatusCode() < 0 && !SdkState.isRegistered()) {
				 flags |= 0x0040;
    	 } else {
				 flags |= 0x0020;
    	 } 
     } if(analyticsAvailable) {
		 flags |= 0x0004;
     } if(shareAvailable) {
		 flags |= 0x0008;
     }
	 return flags;
 }
  

/**
 * 登录包里的序号, 每次加一, 按 u8 写出
 */
public final synchronized short nextSequence() {
	// Wraps from 255 to 0: (255 + 1) & 0xff is 0, so the first call returns 1.
	sequence = (short) ((sequence + 1) & 0xff);
	return sequence;
}

/**
 * 登录成功: 上报有变化的 SDK 版本, 没有要做的事时返回 false 让连接关闭
 */
public final boolean onLogin(Context context) {
	// Reports do not update the saved versions, so any type just sent still counts as changed
	// until its success reply, and the result stays true while replies are awaited.
	reportPendingStates(context);
	return hasPendingReport(context);
}

public final boolean hasActiveSdk() {
	
	// Same test as the early return in hasPendingReport.
	if(messageAvailable || pushAvailable)
		return true;
	
	return false;
}

}
