/*
 * Drives the push client's handlers under Robolectric with hand-built inputs and checks what
 * reaches Android. A binary push packet becomes a notification whose content intent opens
 * AlarmViewActivity with the message id. A package name becomes a lookup string and a launch of
 * that package. Tag and alias commands are checked and their results delivered to callbacks. Each
 * test builds its inputs from the Robolectric application, and tearDown closes the activities
 * followed through screens and ends the TestCloud session so nothing carries into the next test.
 */
package cn.jpush.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.PendingTagAlias;
import cn.jpush.android.api.PushApi;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.DataUtil;
import cn.jpush.android.helper.CommandCallbacks;
import cn.jpush.android.helper.TagAliasChecker;
import cn.jpush.protocol.SendAck;

import com.norvaro.activity.AlarmViewActivity;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Screens screens = new Screens();

    @After
    public void tearDown() {
        screens.closeAll();
        TestCloud.endSession();
    }

    @Test
    public void aPushedAlarmIsNotifiedAndOpeningItShowsTheAlarmScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The packet is written field by field with fixed widths (U16, U8, U64, U32), followed by
        // two length-prefixed byte arrays: the message id "msg-7" and the JSON body. The order and
        // widths have to line up with what JResponse.Head and SendAck read, or every later field
        // is read at the wrong offset.
        OutputDataUtil packet = new OutputDataUtil(1024);
        packet.writeU16(0);
        packet.writeU8(1);
        packet.writeU8(3);
        packet.writeU64(9);
        packet.writeU32(0);
        packet.writeU64(0);
        packet.writeU16(0);
        packet.writeU8(1);
        packet.writeByteArrayincludeLength("msg-7".getBytes());
        // The body is encoded as UTF-8 so the Chinese text survives. Its message text ("vehicle
        // vibration alarm", carried at top level and again in extras) is the content text the
        // notification must show below.
        packet.writeByteArrayincludeLength(("{\"title\":\"车辆报警\",\"message\":\"车辆震动报警\",\"extras\":{\"message\":\"车辆震动报警\","
                + "\"car_serial\":\"SN700\"}}").getBytes("UTF-8"));
        ByteBuffer buffer = ByteBuffer.wrap(packet.toByteArray());
        // The head and the SendAck are both built over this one buffer, and the head is made
        // first.
        JResponse.Head head = new JResponse.Head(buffer);

        // handle is expected to return 9, the same value written as the 64-bit field above, and to
        // post exactly one notification.
        assertEquals(9L, SendAckHandler.handle(app, 0, new SendAck(head, buffer)));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("车辆震动报警", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the content intent only queues the launch; idling the main looper lets it run
        // before followApp looks for the started activity.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Activity alarm = screens.followApp(app);
        assertEquals(AlarmViewActivity.class, alarm.getClass());
        assertEquals("msg-7", alarm.getIntent().getStringExtra(JPushInterface.EXTRA_MSG_ID));
    }

    @Test
    public void anAppInstalledFromAPushIsLookedUpAndOpened() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pushed = new PackageInfo();
        pushed.packageName = "com.example.pushed";
        pushed.versionName = "2.1";
        pushed.applicationInfo = new ApplicationInfo();
        pushed.applicationInfo.packageName = pushed.packageName;
        pushed.applicationInfo.nonLocalizedLabel = "推送的应用";
        // Installing the package alone does not make it launchable: Robolectric's package manager
        // answers the launcher query only with the ResolveInfo registered for that exact intent.
        shadowOf(app.getPackageManager()).installPackage(pushed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pushed.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveTo(pushed.packageName));

        // lookup joins package name, version name and label with commas for an installed package,
        // and gives null for one that is not installed.
        assertEquals("com.example.pushed,2.1,推送的应用", DataUtil.lookup(app, "com.example.pushed"));
        assertNull(DataUtil.lookup(app, "com.example.absent"));
        PushApi.process(app, "com.example.pushed");
        // process must start the package's launcher activity; only the package is checked, since
        // the activity name comes from resolveTo.
        assertEquals("com.example.pushed", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Builds the minimal ResolveInfo for a launcher query: the package plus an activity named
     * packageName + ".Main", for example "com.example.pushed.Main".
     */
    private static ResolveInfo resolveTo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void aliasAndTagsAreCheckedAndEachResultReachesItsCallbackOnce() {
        // checkAlias and checkTags return 0 for accepted input and a nonzero code otherwise. A tag
        // set fails as a whole when one of its tags is 41 characters long.
        assertEquals(0, TagAliasChecker.checkAlias("车主_13100000001"));
        assertNotEquals(0, TagAliasChecker.checkAlias("bad alias!"));
        assertNotEquals(0, TagAliasChecker.checkTags(new HashSet<>(Arrays.asList("ok", "x".repeat(41)))));

        List<Integer> results = new ArrayList<>();
        TagAliasCallback callback = (code, alias, tags) -> results.add(code);
        Set<String> tags = Collections.singleton("vip");
        // Two pending commands under sequence numbers 5 and 6 share one callback, which records
        // each result code in arrival order.
        CommandCallbacks.getInstance().add(5L, new PendingTagAlias("a1", tags, callback, 0));
        CommandCallbacks.getInstance().add(6L, new PendingTagAlias("a2", tags, callback, 0));
        // The failure for 5 must deliver its code 3, and the later success for the same number
        // must not call back again. The timeout for 6 must deliver a nonzero code, so exactly two
        // results arrive.
        CommandCallbacks.getInstance().onFailure(null, 5L, 3);
        CommandCallbacks.getInstance().onSuccess(null, 5L);
        CommandCallbacks.getInstance().onTimeout(null, 6L);
        assertEquals(2, results.size());
        assertEquals(3, (int) results.get(0));
        assertNotEquals(0, (int) results.get(1));
    }
}
