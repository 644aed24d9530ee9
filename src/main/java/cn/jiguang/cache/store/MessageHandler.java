/*
 * Runs on the given looper's thread and hands messages to its ComponentWakeManager: what 1 passes
 * the message to handleReceivedMessage, what 2 calls executeComponentWake, and any other code is
 * ignored.
 */
package cn.jiguang.cache.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler 
{
	final ComponentWakeManager owner;
	
	public MessageHandler(ComponentWakeManager owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }
	
	@Override
    public final void handleMessage(Message message)
    { 
        if(message.what == 1)
        {
        	owner.handleReceivedMessage(message);
        } else if(message.what == 2)
        {
        	owner.executeComponentWake();
        }
    }

}
