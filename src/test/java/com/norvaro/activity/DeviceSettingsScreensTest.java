/*
 * Robolectric tests that drive the device settings screens by typing into their fields and
 * clicking their buttons, then check the text the screens show, the toasts they raise and the
 * values a CarDeviceStandIn holds afterwards. Each test opens its screens through a Screens
 * helper, and closeScreens closes them and ends the TestCloud session after every test. Replies
 * that arrive later are awaited with TestCloud.waitFor on a condition instead of a fixed delay.
 * Two tests go through runDeviceService, which clears the static
 * NorvaroDeviceService.gAllDeviceSettings, asks for an update and then runs the service, so those
 * steps must happen in that order.
 */
package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.UserToken;

import com.norvaro.car.R;
import com.norvaro.service.NorvaroDeviceService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;
import com.norvaro.utils.UtilSharedPreference;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScreensTest {

    /**
     * Reads the current text of the view with this id; the cast throws ClassCastException if that
     * view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * JUnit makes a new test object for every test method, so each test starts with its own
     * Screens and its own list of open screens.
     */
    private final Screens screens = new Screens();

    /** Opens a screen and lets its first layout pass run, as it does before a person can tap. */
    private <T extends Activity> T open(Class<T> screen) {
        // An empty Intent is passed, so every screen opened this way starts with no extras.
        return screens.open(screen, new Intent());
    }

    /**
     * Runs after every test, whether it passed or not: the open screens are closed first, then the
     * TestCloud session is ended.
     */
    @After
    public void closeScreens() {
        screens.closeAll();
        TestCloud.endSession();
    }

    /**
     * Sets the field's text directly; the cast fails if the id does not belong to an EditText.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The AP and MiFi screens talk to the address of the device-IP setting. */
    @Test
    public void apAndMifiReadAndWriteAtTheSetAddress() throws Exception {
        try (CarDeviceStandIn device = new CarDeviceStandIn("127.0.0.2").startSettings(CarDeviceStandIn.PORT_SETTINGS)) {
            DeviceIPSettingActivity ipScreen = open(DeviceIPSettingActivity.class);
            type(ipScreen, R.id.et_ip, "127.0.0.2");
            // Finishing the IP screen stores the typed address, which the AP and MiFi screens
            // opened next will use.
            ipScreen.findViewById(R.id.btn_finish).performClick();

            DeviceAPSettingActivity ap = open(DeviceAPSettingActivity.class);
            ap.findViewById(R.id.btn_get_ssid).performClick();
            // The reply to the query comes back later, so the log is polled until it is not empty
            // before its content is compared.
            waitFor(() -> !text(ap, R.id.logView).isEmpty());
            // The log shows the SSID and the password on two lines; these are the AP values the
            // device starts with.
            assertEquals("ssid:NORVARO-AP\n密码:12345678", text(ap, R.id.logView));
            type(ap, R.id.et_ssid, "MyCar");
            // A five-character password is refused with a toast, because the screen needs at least
            // 8 characters.
            type(ap, R.id.et_pas, "short");
            ap.findViewById(R.id.btn_send).performClick();
            assertEquals("密码长度不能小于8", ShadowToast.getTextOfLatestToast());
            type(ap, R.id.et_pas, "abcdefgh");
            ap.findViewById(R.id.btn_send).performClick();
            waitFor(() -> text(ap, R.id.logView).contains("MyCar"));
            assertEquals("ssid:MyCar\n密码:abcdefgh", text(ap, R.id.logView));
            // The device keeps the AP name under ssid_l, while the MiFi screen below writes ssid_r
            // and passwd_r.
            assertEquals("MyCar", device.wifi.get("ssid_l"));

            DeviceMifiSettingActivity mifi = open(DeviceMifiSettingActivity.class);
            mifi.findViewById(R.id.btn_get_ssid).performClick();
            waitFor(() -> !text(mifi, R.id.logView).isEmpty());
            assertEquals("ssid:NORVARO-MIFI\n密码:87654321", text(mifi, R.id.logView));
            type(mifi, R.id.et_ssid, "Road");
            type(mifi, R.id.et_pas, "12121212");
            mifi.findViewById(R.id.btn_send).performClick();
            // The wait is on the device's map, not the screen, because the point here is that the
            // new values reached the device.
            waitFor(() -> "Road".equals(device.wifi.get("ssid_r")));
            assertEquals("12121212", device.wifi.get("passwd_r"));
        }
    }

    @Test
    public void voltageQueryFillsFieldsAndSetStoresRoundedTenths() throws Exception {
        // This test uses the shared device from TestCloud rather than starting its own.
        CarDeviceStandIn device = TestCloud.device();
        // The voltages are held in tenths of a volt: 124 is shown as 12.4, 130 as 13.0 and 115 as
        // 11.5.
        device.power.put("pow-v", 124);
        device.power.put("pow-h", 130);
        device.power.put("pow-l", 115);
        VoltageParameterSettingActivity screen = open(VoltageParameterSettingActivity.class);
        screen.findViewById(R.id.voltagequery).performClick();
        waitFor(() -> !text(screen, R.id.current_voltage).isEmpty());
        assertEquals("12.4", text(screen, R.id.current_voltage));
        assertEquals("13.0", text(screen, R.id.top_voltage));
        assertEquals("11.5", text(screen, R.id.bottom_voltage));

        // 41 is above the allowed range of 3 to 40, so the set is refused with the range toast.
        type(screen, R.id.top_voltage, "41");
        screen.findViewById(R.id.voltagedetermine).performClick();
        assertEquals("上限电压不能超过范围3~40", ShadowToast.getTextOfLatestToast());
        // A lone dot is not a number, so it reaches the empty-or-invalid check instead of the
        // range check.
        type(screen, R.id.top_voltage, ".");
        screen.findViewById(R.id.voltagedetermine).performClick();
        assertEquals("上限电压不能为空或者非法", ShadowToast.getTextOfLatestToast());

        // The values are stored rounded to tenths: 13.55 becomes 136 and 11.25 becomes 113, so
        // halves round up.
        type(screen, R.id.top_voltage, "13.55");
        type(screen, R.id.bottom_voltage, "11.25");
        screen.findViewById(R.id.voltagedetermine).performClick();
        waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(136, device.power.get("pow-h"));
        assertEquals(113, device.power.get("pow-l"));
    }

    @Test
    public void parameterScreenQueriesThenSetsEditedValues() throws Exception {
        CarDeviceStandIn device = TestCloud.device();
        // The device gets values that differ from the car type preset, so the test can tell what
        // the query filled in.
        device.params.put("traceRatio", 141);
        // l&r is held as a code: 2 is shown as the view text asserted below, and the other view
        // text typed later is stored as 1.
        device.params.put("l&r", 2);
        DeviceParameterSettingActivity screen = open(DeviceParameterSettingActivity.class);
        // the car type spinner first fills the fields from its preset
        waitFor(() -> !text(screen, R.id.et_trace_tread).isEmpty());
        // The query is clicked only after the preset has filled the fields, so the preset cannot
        // overwrite the values the query brings back.
        screen.findViewById(R.id.btn_query).performClick();
        waitFor(() -> "141".equals(text(screen, R.id.et_trace_ratio)));
        assertEquals("141", text(screen, R.id.et_trace_ratio));
        assertEquals("奔驰3立面视角", text(screen, R.id.et_left_right));

        // An empty ratio is refused with the must-be-an-integer toast.
        type(screen, R.id.et_trace_ratio, "");
        screen.findViewById(R.id.btn_set).performClick();
        assertEquals("参数必须为整数！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_trace_ratio, "150");
        type(screen, R.id.et_left_right, "丰田地面视角");
        screen.findViewById(R.id.btn_set).performClick();
        waitFor(() -> Integer.valueOf(150).equals(device.params.get("traceRatio")));
        assertEquals(1, device.params.get("l&r"));
    }

    @Test
    public void onlineSettingsScreenQueriesThenSetsEditedValues() throws Exception {
        // without a login (internal mode) the device service keeps the app's built-in settings
        runDeviceService(RuntimeEnvironment.getApplication());
        // The device values are chosen so that each field shows a queried value instead of a value
        // from the preset.
        CarDeviceStandIn device = TestCloud.device();
        device.params.put("traceTread", 1641);
        device.params.put("skin", 2);
        device.params.put("canType", 1);
        DeviceOnlineSettingsActivity screen = open(DeviceOnlineSettingsActivity.class);
        // the car type spinner first fills the fields from its preset
        waitFor(() -> !text(screen, R.id.et_trace_tread).isEmpty());
        screen.findViewById(R.id.btn_query).performClick();
        waitFor(() -> "1641".equals(text(screen, R.id.et_trace_tread)));
        // the queried car type is picked and its preset doesn't overwrite the queried values
        shadowOf(Looper.getMainLooper()).idle();
        // canType 1 from the device selects position 1 of the car type spinner.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_can_type)).getSelectedItemPosition());
        assertEquals("1641", text(screen, R.id.et_trace_tread));
        // A skin code of 2 is shown as this interface label.
        assertEquals("奔驰800*480界面", text(screen, R.id.et_skin));
        assertEquals("4路", text(screen, R.id.et_camera_num));

        type(screen, R.id.et_trace_tread, "");
        screen.findViewById(R.id.btn_set).performClick();
        assertEquals("参数必须为整数！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_trace_tread, "1700");
        screen.findViewById(R.id.btn_set).performClick();
        waitFor(() -> Integer.valueOf(1700).equals(device.params.get("traceTread")));
        // Fields that were not edited are sent back as queried, so skin and canType stay 2 and 1
        // on the device.
        assertEquals(2, device.params.get("skin"));
        assertEquals(1, device.params.get("canType"));
    }

    @Test
    public void deviceServiceLoadsCloudSettingsOnlyWhenTheChangeIdMoved() throws Exception {
        // This cloud belongs to this test alone; the finally block stops it whatever the outcome.
        CloudStandIn cloud = TestCloud.start();
        try {
            TestCloud.registerUser(cloud, "13400000001", "pass123");
            // The token sits in the static HttpRuntimeVariable, so the device service runs as this
            // logged-in user and not in the internal mode used above.
            HttpRuntimeVariable.currentUserToken = new UserToken();
            HttpRuntimeVariable.currentUserToken.setToken(TestCloud.login("13400000001", "pass123"));
            Application app = RuntimeEnvironment.getApplication();
            // The cloud's settings differ from the built-in ones only in the first car type name,
            // which each assertion reads back.
            String cloudSettings = NorvaroHttpConstant.defaultDeviceSettings.replace("奥迪A6L", "云端车型");
            cloud.setDeviceSettings(cloudSettings);

            // First run: there are no saved settings yet, so the cloud's copy is loaded.
            runDeviceService(app);
            assertEquals("云端车型", NorvaroDeviceService.gAllDeviceSettings.getCan_type().get(0).getName());

            // same change id: the saved settings are used, the cloud is not asked
            UtilSharedPreference.saveString(app, NorvaroHttpConstant.DEVICE_SETTINGS,
                    NorvaroHttpConstant.defaultDeviceSettings.replace("奥迪A6L", "本地车型"));
            // Only the local copy was changed, so seeing the local name shows the service kept its
            // saved settings and did not take the cloud's.
            runDeviceService(app);
            assertEquals("本地车型", NorvaroDeviceService.gAllDeviceSettings.getCan_type().get(0).getName());

            // Changing the cloud's settings should move its change id, so this run fetches the new
            // name.
            cloud.setDeviceSettings(cloudSettings.replace("云端车型", "新车型"));
            runDeviceService(app);
            assertEquals("新车型", NorvaroDeviceService.gAllDeviceSettings.getCan_type().get(0).getName());
        } finally {
            cloud.stop();
        }
    }

    /** Starts the update as the app does and runs the service the way Android would. */
    private static void runDeviceService(Application app) throws Exception {
        // Clearing the static first makes the wait below mean something: a value left from an
        // earlier run would end that wait at once.
        NorvaroDeviceService.gAllDeviceSettings = null;
        NorvaroDeviceService.norvaroUpdateDeviceSettings(app);
        // norvaroUpdateDeviceSettings asks Android to start the service, and
        // TestCloud.startedService returns that intent so the same extras reach the service built
        // next.
        Intent started = TestCloud.startedService(app, NorvaroDeviceService.class);
        // Robolectric does not run a started service by itself, so the service is created and
        // given one start command here, with flags 0 and start id 1.
        Robolectric.buildService(NorvaroDeviceService.class, started).create().startCommand(0, 1);
        waitFor(() -> NorvaroDeviceService.gAllDeviceSettings != null);
        assertTrue(NorvaroDeviceService.gAllDeviceSettings != null);
    }
}
