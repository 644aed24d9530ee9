package com.norvaro.fragment;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nabto.api.NabtoApi;
import com.norvaro.car.R;
import com.norvaro.message.eventbus.AvmUIMessage;
import com.norvaro.message.eventbus.MapUIMessage;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.TestCloud;
import com.norvaro.thread.DeviceInfoThread;
import com.norvaro.utils.AssetsUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabAvmFragmentTest {
    private static final File AVM = new File("/sdcard/3603D");
    private Application app;
    private CarDeviceStandIn device;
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
            T found = null;
            for (Object o : posted) if (type.isInstance(o)) found = type.cast(o);
            return found;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AssetsUtils.copyFilesFromAssets(app, "3603D/", AVM.getPath() + "/");
        device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN300=127.0.0.2");
        EventBus.getDefault().register(events);
        // the photo status port of an earlier AVM tab is let go
        waitFor(TabAvmFragmentTest::photoStatusPortFree);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        avm = new TabAvmFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, avm).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() throws Exception {
        NorvaroNabtoService.norvaroNabtoSetCurrentClientID("");
        NabtoTunnelTest.closeTunnels(app);
        EventBus.getDefault().unregister(events);
        avm.getActivity().getSupportFragmentManager().beginTransaction().remove(avm).commitNow();
        device.close();
        TestCloud.endSession();
    }

    private static boolean photoStatusPortFree() {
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
        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        assertEquals("请先选择需要连接设备", ShadowToast.getTextOfLatestToast());
        // the tab's photo client reaches the phone SDK in the background; the person taps once it has
        Thread.sleep(1000);

        NorvaroNabtoService.norvaroNabtoSetCurrentClientID("SN300");
        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        waitFor(() -> photoStatus().startsWith("下载完成"));
        assertTrue(photoStatus(), photoStatus().startsWith("下载完成, 时间:"));
        assertTrue(new File(AVM, "whole").length() > 0);
    }

    @Test
    public void withATunnelTheSyncFetchesCalibrationAndModelAndTheGpsPollReportsThePosition() throws Exception {
        // the AVM client first finds 18002 refused (no tunnel yet) and keeps retrying
        NorvaroNabtoService.norvaroNabtoSetCurrentClientID("SN300");
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN300", false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
        Thread.sleep(2000);

        avm.getView().findViewById(R.id.btn_refresh_avm).performClick();
        waitFor(() -> events.last(AvmUIMessage.class) != null
                && events.last(AvmUIMessage.class).getEventType() == AvmUIMessage.AvmUIEventType.AVM_UI_EVENT_TYPE_UPDATE_MODEL_FILE);
        assertEquals(AVM + "/aw3603D/models/" + CarDeviceStandIn.MODEL + "/" + CarDeviceStandIn.MODEL_BINARY,
                events.last(AvmUIMessage.class).getModelBinaryFilePath());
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
        JSONObject gps = events.last(MapUIMessage.class).getJsonObject().getJSONObject("data");
        assertEquals(device.lat, gps.getString("lat"));
    }

    @Test
    public void resetRestoresTheVendorConfigs() throws Exception {
        Files.write(new File(AVM, "360CarCalibconfig").toPath(), "changed".getBytes());
        avm.getView().findViewById(R.id.btn_reset_avm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.equals(Files.readAllBytes(new File(AVM, "360CarCalibconfig.orig").toPath()),
                Files.readAllBytes(new File(AVM, "360CarCalibconfig").toPath())));
    }
}
