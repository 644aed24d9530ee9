/*
 * Drives the app's start and main screen under Robolectric against a local cloud in which setUp
 * registers one user. Each test restarts the process through startApp, which ends the session,
 * reruns the application's onCreate and follows the launcher screen to wherever it routes. The
 * login and saveLogin helpers build on startApp to reach the login screen or a saved login.
 * Screens keeps every activity opened through open and follow, so tearDown can close them all
 * before the cloud stops and the session ends. The tests cover routing by saved login, gesture and
 * variant, login outcomes, the update offer, gesture unlock, tab switching and logout.
 */
package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;
import com.norvaro.ui.LockPatternView;
import com.norvaro.utils.UtilSharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirazo.utils.DeviceUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartAndMainScreenTest {
    /**
     * The one account registered in setUp; login and saveLogin both sign in with these values.
     */
    private static final String MOBILE = "13300000001";
    private static final String PASSWORD = "pass123";
    private CloudStandIn cloud;
    private Application app;
    /**
     * Holds the activities opened through open and follow, so that tearDown can close all of them
     * with closeAll.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = TestCloud.start();
        // Registration needs the cloud started on the line above, so these two calls keep this
        // order.
        TestCloud.registerUser(cloud, MOBILE, PASSWORD);
        TestCloud.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        // Puts the variant flags back to false, false, true, undoing setVariant(true, false, true)
        // from the launcher routing test so that later tests start from the same variant.
        DeviceUtil.setVariant(false, false, true);
        cloud.stop();
        TestCloud.endSession();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return screens.open(screen, intent);
    }

    /**
     * Returns the screen that from went on to start, opened through Screens; the tests compare its
     * class to see where routing led.
     */
    private Activity follow(Activity from) {
        return screens.follow(from);
    }

    /** The process starts again (fresh statics, the application's onCreate) and the launcher screen routes. */
    private Activity startApp() {
        // Runs before onCreate, so the restart begins without the previous session's statics; only
        // saved preferences and a saved pattern are left to route by.
        TestCloud.endSession();
        app.onCreate();
        return follow(open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /**
     * Writes a user id and a real token obtained from the cloud into shared preferences, which the
     * launcher then finds as a saved login.
     */
    private void saveLogin() throws Exception {
        UtilSharedPreference.saveString(app, NorvaroHttpConstant.LOGIN_USER_ID, "10001");
        UtilSharedPreference.saveString(app, NorvaroHttpConstant.LOGIN_USER_TOKEN, TestCloud.login(MOBILE, PASSWORD));
    }

    /**
     * Traces cells 0 to 8 of a 3x3 grid, numbered row by row, touching the centre of each cell:
     * the first cell gets ACTION_DOWN, the rest ACTION_MOVE, and a final ACTION_UP ends the
     * gesture. Example: on a 300x300 pad w and h are 100, so cell 4 (column 4 % 3 = 1, row 4 / 3 =
     * 1) is hit at (150, 150) and cell 2 at (250, 50). The pad must be laid out first; otherwise
     * its width and height are 0 and every point lands at (0, 0).
     */
    private static void draw(LockPatternView pad, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth() / 3f, h = pad.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            pad.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Restarts the app, types MOBILE and the given password, and taps login. It returns the login
     * screen itself, so callers can follow it or check that it started nothing. With a saved
     * login, startApp would not land on LoginActivity and these views would not be found.
     */
    private Activity login(String password) {
        Activity login = startApp();
        ((EditText) login.findViewById(R.id.editText_login_id)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.editText_login_pas)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void theLauncherRoutesBySavedLoginGestureAndUserKind() throws Exception {
        // Nothing is saved yet, so the launcher sends the user to log in.
        assertEquals(LoginActivity.class, startApp().getClass());

        saveLogin();
        // A saved id and token are enough to skip the login screen.
        assertEquals(MainActivity.class, startApp().getClass());

        // A detached pad laid out at 300x300 only records the cells 0, 1, 2, 4 through the
        // listener. LockPatternUtils then saves that pattern, so the next start finds a gesture
        // lock.
        LockPatternView pad = new LockPatternView(app);
        pad.layout(0, 0, 300, 300);
        final List<LockPatternView.Cell> drawn = new ArrayList<>();
        pad.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { }

            public void onPatternCleared() { }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) { drawn.addAll(pattern); }
        });
        draw(pad, 0, 1, 2, 4);
        new com.norvaro.utils.LockPatternUtils(app).saveLockPattern(drawn);
        Activity gesture = startApp();
        assertEquals(ShouShiActivity.class, gesture.getClass());
        // The launcher opens the gesture screen with lock "2"; the gesture unlock test below opens
        // the same screen with "0" to draw a new pattern.
        assertEquals("2", gesture.getIntent().getStringExtra("lock"));

        // With the first variant flag set, the saved gesture no longer stops routing, and the
        // start goes straight to the main screen.
        DeviceUtil.setVariant(true, false, true);
        assertEquals(MainActivity.class, startApp().getClass());
    }

    @Test
    public void loginOpensMainAWrongPasswordStaysAndGuestNeedsNoRequest() {
        Activity guest = startApp();
        // The guest button starts MainActivity directly and sets APP_MODE_NO_LOGIN. The test reads
        // the started intent instead of following it, so no cloud call is waited for.
        guest.findViewById(R.id.button_no_login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN, NorvaroRunTime.currentAppMode);

        Activity wrong = login("wrong");
        // The error toast only appears once the cloud's answer has come back, hence the wait;
        // afterwards the login screen must have started nothing.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        Activity main = follow(login(PASSWORD));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(MOBILE, NorvaroRunTime.currentNewUser.getMobile());
        assertEquals(NorvaroRunTime.AppMode.APP_MODE_LOGIN, NorvaroRunTime.currentAppMode);
        // the main screen tells the cloud where to send this user's notifications
        waitFor(() -> cloud.pushIdOf(MOBILE) != null);
        // The id stored at the cloud must be the registration id JPush reports for this app.
        assertEquals(JPushInterface.getRegistrationID(app), cloud.pushIdOf(MOBILE));
    }

    @Test
    public void theMainScreenOffersANewerReleaseAfterStart() throws Exception {
        // A newer release with a one-byte package is published before login, so the main screen's
        // check after start finds it and shows a dialog.
        cloud.publishRelease("v2.0.3", "修复问题", new byte[]{1});
        follow(login(PASSWORD));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void gestureUnlockChecksTheTokenAtTheCloud() throws Exception {
        saveLogin();
        // Lock "0" opens the screen for setting a pattern. The cells 0, 3, 6, 7 are drawn twice on
        // it, and the unlock below only reaches the main screen if that pattern was saved.
        Activity set = open(ShouShiActivity.class, new Intent().putExtra("lock", "0"));
        LockPatternView pad = set.findViewById(R.id.lpv_lock);
        draw(pad, 0, 3, 6, 7);
        draw(pad, 0, 3, 6, 7);

        // A saved login plus a saved pattern make the launcher land on the unlock pad.
        Activity unlock = startApp();
        draw((LockPatternView) unlock.findViewById(R.id.lpv_lock), 0, 3, 6, 7);
        assertEquals(MainActivity.class, follow(unlock).getClass());

        // the token was revoked: the user is sent to log in again
        TestCloud.request("GET", "logout", UtilSharedPreference.getStringValue(app, NorvaroHttpConstant.LOGIN_USER_TOKEN), null);
        // The token is still in preferences but the cloud has revoked it, so drawing the right
        // pattern now brings up the expired-login dialog instead of the main screen.
        Activity again = startApp();
        draw((LockPatternView) again.findViewById(R.id.lpv_lock), 0, 3, 6, 7);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登陆失效或者过期，请重新登陆！", shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click, so the start of LoginActivity exists before
        // follow looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class, follow(again).getClass());
    }

    @Test
    public void theMainScreenSwitchesTabsAndTheSettingsTabOpensItsScreens() throws Exception {
        Activity main = follow(login(PASSWORD));
        // Tabs and fragment tags pair by index: clicking tab i must leave fragment i shown and
        // every other one hidden. Example: for i = 2, tab_rb_c shows only "status".
        List<Integer> tabs = Arrays.asList(R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_e);
        List<String> fragments = Arrays.asList("map", "media", "status", "avm", "setting");
        for (int i = 0; i < tabs.size(); i++) {
            main.findViewById(tabs.get(i)).performClick();
            // Fragment transactions are committed on the main looper, so it is idled before
            // isHidden is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < fragments.size(); j++) {
                Fragment f = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag(fragments.get(j));
                assertEquals(fragments.get(j), i == j, !f.isHidden());
            }
        }

        // Rows and screen classes pair by index, so each row click must start the class at the
        // same position in screens.
        int[] rows = {R.id.row_user_management, R.id.row_car_management, R.id.row_device_setting, R.id.row_tunnel_manager,
                R.id.row_password_manage, R.id.row_software_version, R.id.row_about};
        Class<?>[] screens = {UserManagementActivity.class, CarManagementActivity.class, DeviceAllSettingActivity.class,
                NabtoTunnelManagerActivity.class, PasswordMangeActivity.class, SoftwareVersionActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.GONE, main.findViewById(R.id.row_device_ip).getVisibility());

        // recreated by the system, the main screen holds each tab once
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        // The recreated activity must hold exactly one fragment per tag, so restored fragments are
        // not added a second time.
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (String tag : fragments) {
            long count = again.get().getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count();
            assertEquals(tag, 1, count);
        }
        // This controller was built outside Screens, so its activity is taken down here by hand.
        again.pause().stop().destroy();
    }

    @Test
    public void userManagementLogsOutAndReturnsToLogin() throws Exception {
        follow(login(PASSWORD));
        Activity user = open(UserManagementActivity.class, new Intent());
        user.findViewById(R.id.personal_exit).performClick();
        // The exit confirmation is a popup window, and its button is found in the popup's content
        // view.
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        exit.getContentView().findViewById(R.id.btn_exit).performClick();
        // LoginActivity only starts after logout completes, hence the wait; after that the screen
        // is finishing, the token preference is cleared and no login info remains.
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertTrue(user.isFinishing());
        assertEquals("", UtilSharedPreference.getStringValue(app, NorvaroHttpConstant.LOGIN_USER_TOKEN));
        assertFalse(NorvaroRunTime.hasUserLoginInfo());
    }
}
