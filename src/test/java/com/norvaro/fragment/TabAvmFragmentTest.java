package com.norvaro.fragment;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nabto.api.NabtoApi;
import com.norvaro.activity.MainActivity;
import com.norvaro.car.R;
import com.norvaro.message.eventbus.AvmUIMessage;
import com.norvaro.message.eventbus.MapUIMessage;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;
import com.norvaro.thread.DeviceInfoThread;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabAvmFragmentTest {
    /**
     * The app keeps its AVM files under /sdcard/3603D; the assertions read the calibration, the
     * model path and the photo file from there.
     */
    private static final File AVM = new File("/sdcard/3603D");
    private static final String OWNER = "13000000001";
    private static final String PASSWORD = "pass123";
    private final Screens screens = new Screens();
    private Application app;
    private CloudStandIn cloud;
    private CarDeviceStandIn device;
    private MainActivity main;
    private TabAvmFragment avm;
    private final Events events = new Events();

    /** What the device information thread posts to the screens. */
    public static class Events {
        final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAvmUI(AvmUIMessage message) {
            posted.add(message);
        }

        @Subscribe
        public void onMapUI(MapUIMessage message) {
            posted.add(message);
        }

        <T> T last(Class<T> type) {
            // Walks the whole list and keeps the last match, so the newest message of the type
            // wins; returns null when none has been posted.
            T found = null;
            for (Object o : posted) if (type.isInstance(o)) found = type.cast(o);
            return found;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new phone: the app copies its AVM files when storage is allowed
        FileUtils.deleteDirectory(AVM);
        cloud = TestCloud.start();
        device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN300=127.0.0.2");
        cloud.addDevice("SN300", "89860000000000000300", "local");
        TestCloud.registerUser(cloud, OWNER, PASSWORD);
        // Binds SN300 to the owner through the cloud's API, so the car shows in the host list
        // under the name 环视的车.
        TestCloud.request("POST", "vehicles/bind", TestCloud.login(OWNER, PASSWORD), "{\"vehicleSerial\":\"SN300\",\"vehicleName\":\"环视的车\"}");
        TestCloud.bindDownloadService(app);
        EventBus.getDefault().register(events);
        // the photo status port of an earlier AVM tab is let go
        waitFor(TabAvmFragmentTest::photoStatusPortFree);
        main = (MainActivity) screens.mainScreenAfterLogin(app, OWNER, PASSWORD);
        // tab_rb_d switches to the AVM tab, whose fragment is then found by the tag avm.
        main.findViewById(R.id.tab_rb_d).performClick();
        avm = (TabAvmFragment) main.getSupportFragmentManager().findFragmentByTag("avm");
        // Idling the main looper for 100 ms lets the tab's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        NabtoTunnelTest.closeTunnels(app);
        EventBus.getDefault().unregister(events);
        device.close();
        cloud.stop();
        TestCloud.endSession();
    }

    /** The person connects the car from the top bar's host list. */
    private void connectFromTheHostList() {
        // ImageView_wifi opens the host list, whose fragment is found by the tag hostlist once the
        // main looper has been idled.
        main.findViewById(R.id.ImageView_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hosts = main.getSupportFragmentManager().findFragmentByTag("hostlist");
        // Screens.row finds the row labelled with the car's name and returns its connect button,
        // which is clicked.
        Screens.row((RecyclerView) hosts.getView().findViewById(R.id.rv_all_car_list), "环视的车", R.id.btn_connect_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The person connects the car and taps 刷新; the device's model ends up shown. */
    private void connectThenRefreshUntilTheModelIsShown() throws InterruptedException {
        // the AVM client first finds 18002 refused (no tunnel yet) and keeps retrying
        connectFromTheHostList();
        // Runs the Nabto service so the tunnel is opened, then waits until a device is connected.
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
        // The 2 s pause gives the AVM client's retries time to reach the now open tunnel before
        // refresh is tapped.
        Thread.sleep(2000);

        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        // Other AVM events may arrive first, so the wait is for the newest AvmUIMessage to be an
        // update-model-file event.
        waitFor(() -> events.last(AvmUIMessage.class) != null
                && events.last(AvmUIMessage.class).getEventType() == AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_MODEL_FILE);
        // The expected path is the AVM folder, then aw3603D/models, then the device's model name
        // and its binary file.
        assertEquals(AVM + "/aw3603D/models/" + CarDeviceStandIn.MODEL + "/" + CarDeviceStandIn.MODEL_BINARY,
                events.last(AvmUIMessage.class).getModelBinaryFilePath());
    }

    private static boolean photoStatusPortFree() {
        // Binding port 19008 works only if no other socket holds it, and try-with-resources frees
        // it again straight away.
        try (ServerSocket s = new ServerSocket(19008)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String photoStatus() {
        return ((TextView) avm.getView().findViewById(R.id.tv_photo_status)).getText().toString();
    }

    @Test
    public void refreshTakesThePhotoOfTheCurrentCarOrAsksToChooseOne() throws Exception {
        // the tab's view is made anew (as after a detach); the new view's photo client is the one that hears
        Thread.sleep(1000);
        // Detaching and then attaching with commitNow rebuilds the tab's view at once.
        main.getSupportFragmentManager().beginTransaction().detach(avm).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(avm).commitNow();
        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        // With no car connected yet, refresh asks the user to choose a device first.
        assertEquals("请先选择需要连接设备", ShadowToast.getTextOfLatestToast());
        // the tab's photo client reaches the phone SDK in the background; the person taps once it has
        Thread.sleep(1000);

        connectFromTheHostList();
        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        // Once the photo is saved, the status starts with 下载完成 followed by a time, and the file
        // whole under the AVM folder has content.
        waitFor(() -> photoStatus().startsWith("下载完成"));
        assertTrue(photoStatus(), photoStatus().startsWith("下载完成, 时间:"));
        assertTrue(new File(AVM, "whole").length() > 0);
    }

    @Test
    public void withATunnelTheSyncFetchesCalibrationAndModelAndTheGpsPollReportsThePosition() throws Exception {
        connectThenRefreshUntilTheModelIsShown();
        // The calibration saved on the phone matches the device's bytes, and the device counted
        // exactly one download of item 0.
        assertTrue(Arrays.equals(device.calibration, Files.readAllBytes(new File(AVM, "360CarCalibconfig").toPath())));
        assertEquals(Integer.valueOf(1), device.downloads.get("0"));

        // a calibration that already matches is not fetched again
        events.posted.clear();
        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        waitFor(() -> events.last(AvmUIMessage.class) != null);
        assertEquals(Integer.valueOf(1), device.downloads.get("0"));

        // the poll runs every 5 s on the device information thread
        shadowOf(DeviceInfoThread.getInstance(app).getLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> events.last(MapUIMessage.class) != null);
        // The GPS reply is found under data, and lat is compared as a string.
        JSONObject gps = events.last(MapUIMessage.class).getJsonObject().getJSONObject("data");
        assertEquals(device.lat, gps.getString("lat"));
    }

    @Test
    public void aDeviceNamingOnlyItsModelAndReplyingInPiecesStillGetsItsModelShown() throws Exception {
        // With these two device switches the refresh has to fetch the model itself, so the test
        // expects one model download and no download of item 0.
        device.avmConfig = false;
        device.splitReplies = true;
        connectThenRefreshUntilTheModelIsShown();
        assertEquals(Integer.valueOf(1), device.downloads.get("model"));
        assertNull(device.downloads.get("0"));
    }

    @Test
    public void resetRestoresTheVendorConfigs() throws Exception {
        // Overwrites the phone's calibration so that reset has to copy 360CarCalibconfig.orig back
        // over it.
        Files.write(new File(AVM, "360CarCalibconfig").toPath(), "changed".getBytes());
        avm.getView().findViewById(R.id.btn_reset_avm).performClick();
        // Reset's work runs once the main looper is idled; the two files are then compared byte
        // for byte.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.equals(Files.readAllBytes(new File(AVM, "360CarCalibconfig.orig").toPath()),
                Files.readAllBytes(new File(AVM, "360CarCalibconfig").toPath())));
    }
}
