package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nabto.api.NabtoApi;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.service.CarStatusService;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.sqlite.DatabaseManager;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarEventsTest {
    private static final String OWNER = "13100000001";
    private static final String PASSWORD = "pass123";
    private final Screens screens = new Screens();
    private Application app;
    private CloudStandIn cloud;
    private CarDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = TestCloud.start();
        // Recordings go to a fresh temporary directory, so media from one test does not carry over
        // to the next; startMedia returns the device, so the result can be kept directly.
        device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        // Maps SN600 to the address the device listens on, so a tunnel to SN600 reaches this
        // device.
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN600=127.0.0.2");
        cloud.addDevice("SN600", "89860000000000000600", "local");
        TestCloud.registerUser(cloud, OWNER, PASSWORD);
        // The car is bound under the owner's token before any screen opens, so the owner's car
        // list already holds SN600.
        TestCloud.request("POST", "vehicles/bind", TestCloud.login(OWNER, PASSWORD), "{\"vehicleSerial\":\"SN600\",\"vehicleName\":\"报警的车\"}");
        TestCloud.bindDownloadService(app);
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        NabtoTunnelTest.closeTunnels(app);
        device.close();
        cloud.stop();
        TestCloud.endSession();
    }

    private Activity mainScreen() {
        return screens.mainScreenAfterLogin(app, OWNER, PASSWORD);
    }

    /**
     * Requests the tunnel, runs the service that handles the request, then blocks until the
     * service reports a connected device. All three steps are needed, because the open call alone
     * does not run the service.
     */
    private void connect(String deviceId) {
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, deviceId, false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theTunnelManagerConnectsAnIdKeepsItAndFindsLanDevices() {
        // The get-tunnel button finds SN600 on the LAN and fills the id field; opening that id
        // must end in a success toast and store "SN600" in the database.
        Activity manager = screens.open(NabtoTunnelManagerActivity.class, new Intent());
        manager.findViewById(R.id.btn_get_tunnel).performClick();
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> "SN600".equals(text(manager, R.id.et_tunnel_id)));
        assertEquals("SN600", text(manager, R.id.et_tunnel_id));

        manager.findViewById(R.id.btn_open_tunnel).performClick();
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseManager.getInstance(app).QueryAllData().contains("SN600"));
    }

    @Test
    public void anOpenedAlarmShowsTheCarAndConnectsOnlyForALoggedInUser() throws Exception {
        // The same opened-notification broadcast is sent twice, with a JSON extra holding the
        // message, time, serial and plate; the alarm screen reads these from the extra.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"message\":\"车辆震动报警\",\"time\":\"2024-01-05 10:05:12\","
                        + "\"car_serial\":\"SN600\",\"car_license\":\"粤B00600\"}");

        // Sent before anyone logs in, so the alarm screen shows only the dialog asking the user to
        // restart and log in, not the car.
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Activity alarm = screens.followApp(app);
        assertEquals("程序已退出或用户已经退出登陆，请重新启动程序并登陆后再查看!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After login, the same broadcast shows the alarm's fields, and the connect button opens a
        // tunnel to the car_serial from the extra.
        mainScreen();
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        alarm = screens.followApp(app);
        assertEquals("车辆震动报警", text(alarm, R.id.tv_alarm_message));
        assertEquals("2024-01-05 10:05:12", text(alarm, R.id.tv_alarm_create_time));
        assertEquals("SN600", text(alarm, R.id.tv_car_serial));
        alarm.findViewById(R.id.btn_connect).performClick();
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SN600", NorvaroNabtoService.norvaroNabtoGetCurrentDevice());
    }

    @Test
    public void networkBackReopensTheTunnelAndTheKeyIconAndStatusTabFollowTheCar() throws Exception {
        Activity main = mainScreen();
        connect("SN600");

        // the car status poll runs with the main screen
        Robolectric.buildService(CarStatusService.class, TestCloud.startedService(app, CarStatusService.class)).create().startCommand(0, 1);
        main.findViewById(R.id.tab_rb_c).performClick();
        ImageView key = main.findViewById(R.id.ImageView_key);
        // Setting sensor to "100" must switch the key icon to title_keyed and the status tab's ACC
        // text together; "000" switches both back to title_key. The wait covers both, because the
        // screen only sees the change on a later poll.
        device.sensor = "100";
        waitFor(() -> shadowOf(key.getDrawable()).getCreatedFromResId() == R.drawable.title_keyed
                && "ACC: 开".equals(text(main, R.id.tv_acczhuangtai)));
        assertEquals(R.drawable.title_keyed, shadowOf(key.getDrawable()).getCreatedFromResId());
        assertEquals("ACC: 开", text(main, R.id.tv_acczhuangtai));
        // The coordinate labels must show the device's lat and lng values as they are.
        assertEquals("纬度: " + device.lat, text(main, R.id.tv_weidu));
        assertEquals("经度: " + device.lng, text(main, R.id.tv_jingdu));
        device.sensor = "000";
        waitFor(() -> shadowOf(key.getDrawable()).getCreatedFromResId() == R.drawable.title_key
                && "ACC: 关".equals(text(main, R.id.tv_acczhuangtai)));
        assertEquals(R.drawable.title_key, shadowOf(key.getDrawable()).getCreatedFromResId());
        assertEquals("ACC: 关", text(main, R.id.tv_acczhuangtai));

        // the network goes and comes back: the tunnel to the same car is opened again
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // First no active network, then a connected Wi-Fi network, each announced by a broadcast
        // and followed by an idle main looper, so the app sees the loss and then the return in
        // order.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After the network returns, NorvaroNabtoService must be waiting to run; running it
        // reopens the tunnel to SN600.
        assertTrue(TestCloud.startedServiceWaiting(app, NorvaroNabtoService.class));
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> ((TextView) main.findViewById(R.id.textView_status)).getText().length() > 0);
        assertEquals("SN600", NorvaroNabtoService.norvaroNabtoGetCurrentDevice());
    }

    @Test
    public void theDeviceHubShowsTheRowsOfTheAppMode() {
        // Expected visibility by mode: the firmware row shows in every mode except
        // APP_MODE_NO_LOGIN, and the technician rows only show in APP_MODE_INTERNAL. Example: in
        // APP_MODE_LOGIN, firmware is visible while the parameter and voltage rows are not.
        int[] cloudRow = {R.id.layout_firmware_update};
        int[] technicianRows = {R.id.layout_device_parameter_setting, R.id.layout_voltage_setting};
        NorvaroRunTime.AppMode[] modes = {NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN, NorvaroRunTime.AppMode.APP_MODE_LOGIN,
                NorvaroRunTime.AppMode.APP_MODE_INTERNAL};
        for (NorvaroRunTime.AppMode mode : modes) {
            // The mode is set before each hub opens, and each pass opens a new hub, so one screen
            // is never checked against two modes.
            NorvaroRunTime.currentAppMode = mode;
            Activity hub = screens.open(DeviceAllSettingActivity.class, new Intent());
            assertEquals(mode.name(), mode != NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN, hub.findViewById(cloudRow[0]).getVisibility() == View.VISIBLE);
            for (int row : technicianRows) {
                assertEquals(mode.name(), mode == NorvaroRunTime.AppMode.APP_MODE_INTERNAL, hub.findViewById(row).getVisibility() == View.VISIBLE);
            }
        }
    }
}
