/*
 * Checks push state and service startup through JPushInterface. stopPush and resumePush toggle a
 * stop flag kept in the "push_state" preferences, and this works without init. init and the
 * heartbeat alarm each start PushService.
 */
package cn.jpush.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushService;

import com.norvaro.standin.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushInterfaceTest {

    @Test
    public void stopIsKeptResumeClearsItAndInitStartsThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        // an internal user never calls init, but stops push
        assertFalse(JPushInterface.isPushStopped(app));
        JPushInterface.stopPush(app);
        assertTrue(JPushInterface.isPushStopped(app));
        // The flag is read back from the preferences file itself, so the stop is persisted rather
        // than held only in memory.
        assertTrue(app.getSharedPreferences("push_state", 0).getBoolean("stopped", false));

        JPushInterface.resumePush(app);
        assertFalse(JPushInterface.isPushStopped(app));
        // init has not run yet, so there is no registration id and the getter gives an empty
        // string rather than null.
        assertEquals("", JPushInterface.getRegistrationID(app));

        JPushInterface.init(app);
        assertTrue(TestCloud.startedServiceWaiting(app, PushService.class));
        // the heartbeat alarm goes to the push service too
        new AlarmReceiver().onReceive(app, new Intent());
        // An empty intent is enough for AlarmReceiver; the PushService start it makes must carry
        // the HEARTBEAT action.
        assertEquals("cn.jpush.android.intent.HEARTBEAT", TestCloud.startedService(app, PushService.class).getAction());
    }
}
