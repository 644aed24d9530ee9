package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.nabto.api.NabtoApi;
import com.norvaro.car.R;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final Screens screens = new Screens();
    private Application app;
    private CloudStandIn cloud;
    private CarDeviceStandIn device;
    /**
     * These hold the MD5 strings returned by publishFirmware; they name the stored package files
     * and are compared against device.installed.
     */
    private String appMd5;
    private String sysMd5;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Initialises xUtils with the application before any screen uses it.
        x.Ext.init(app);
        cloud = TestCloud.start();
        appMd5 = cloud.publishFirmware("H100A001", "app", "app 2.0".getBytes(StandardCharsets.UTF_8));
        sysMd5 = cloud.publishFirmware("H100A001", "sys", "sys 2.0".getBytes(StandardCharsets.UTF_8));
        device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        // The device takes 1500 ms to reboot, which keeps the update's wait for it short.
        device.rebootMillis = 1500;
        // Tells NabtoApi that serial SN800 is reached at 127.0.0.2.
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN800=127.0.0.2");
        // mkdirs does nothing when the folder already exists, so packages from an earlier test
        // stay there; the one-key test empties the folder itself.
        new File("/sdcard/norvaro").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        NabtoTunnelTest.closeTunnels(app);
        device.close();
        cloud.stop();
        TestCloud.endSession();
    }

    private static String log(Activity screen) {
        return ((TextView) screen.findViewById(R.id.logView)).getText().toString();
    }

    @Test
    public void theFullUpdateInstallsTheCloudsPackagesOnTheDevice() {
        // Opening the tunnel only asks for it. runNabtoService runs the service, and the wait ends
        // once a device is connected.
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN800", false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);

        Activity firmware = screens.open(FirmwareUpdateActivity.class, new Intent());
        // a download-only run first: the one-key update after it still installs
        ((TextView) firmware.findViewById(R.id.et_hw_vers)).setText("H100A001");
        firmware.findViewById(R.id.btn_download_fw).performClick();
        String download = firmware.getString(R.string.download_firmware);
        // The button's label goes back to the download text when the download run ends, which is
        // the signal to start the one-key update.
        waitFor(() -> download.equals(((TextView) firmware.findViewById(R.id.btn_download_fw)).getText().toString()));
        firmware.findViewById(R.id.btn_check_update).performClick();
        // The test waits first for the sys package to appear on the device, then for the finished
        // line in the log, and only then compares both MD5 values.
        waitFor(() -> sysMd5.equals(device.installed.get("sys")));
        waitFor(() -> log(firmware).contains("系统更新完成"));
        assertEquals(appMd5, device.installed.get("app"));
        assertEquals(sysMd5, device.installed.get("sys"));
        assertTrue(log(firmware), log(firmware).contains("系统更新完成"));
    }

    @Test
    public void theOneKeyUpdateDownloadsMissingPackagesAndStepsOnOnceEach() {
        // Empties the package folder so the one-key update has to download both packages itself;
        // setUp has created the folder, so listFiles returns an array.
        for (File stored : new File("/sdcard/norvaro").listFiles()) {
            stored.delete();
        }
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN800", false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);

        Activity firmware = screens.open(FirmwareUpdateActivity.class, new Intent());
        firmware.findViewById(R.id.btn_check_update).performClick();
        // The wait ends on either success or failure, so a failure does not run until the wait
        // times out; the assertion then needs success with no failure, and uses the log as its
        // message.
        waitFor(() -> log(firmware).contains("完成操作") || log(firmware).contains("失败"));
        assertTrue(log(firmware), log(firmware).contains("完成操作") && !log(firmware).contains("失败"));
        assertEquals(appMd5, device.installed.get("app"));
        assertEquals(sysMd5, device.installed.get("sys"));
    }

    @Test
    public void downloadOnlyStoresThePackagesOfTheChosenHardware() throws Exception {
        Activity firmware = screens.open(FirmwareUpdateActivity.class, new Intent());
        ((TextView) firmware.findViewById(R.id.et_hw_vers)).setText("H100A001");
        firmware.findViewById(R.id.btn_download_fw).performClick();
        // The stored names combine the package kind, H100 and the MD5 the cloud returned.
        File app = new File("/sdcard/norvaro/norvaro-app-H100-" + appMd5 + ".tar.bz2");
        File sys = new File("/sdcard/norvaro/norvaro-sys-H100-" + sysMd5 + ".tar.bz2");
        // A missing file has length 0, so the wait ends only when both files have been written.
        waitFor(() -> app.length() > 0 && sys.length() > 0);
        assertEquals("app 2.0", new String(Files.readAllBytes(app.toPath()), StandardCharsets.UTF_8));
        assertEquals("sys 2.0", new String(Files.readAllBytes(sys.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aStoppedUpdateLeavesTheDeviceAsItWas() {
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN800", false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
        // Records what the device had installed before the update, to compare after the stop.
        String installedApp = device.installed.get("app");

        Activity firmware = screens.open(FirmwareUpdateActivity.class, new Intent());
        firmware.findViewById(R.id.btn_check_update).performClick();
        // A second click on the same button asks the update to stop, and the label changes to the
        // stopping text straight away.
        firmware.findViewById(R.id.btn_check_update).performClick();
        assertEquals("正在停止更新", ((TextView) firmware.findViewById(R.id.btn_check_update)).getText().toString());
        // the update would reach the device's upload within a few seconds
        long end = System.currentTimeMillis() + 3000;
        // This is a plain three-second wait: waitFor polls the clock until the deadline has
        // passed.
        waitFor(() -> System.currentTimeMillis() > end);
        // The log must not reach the step that downloads the app firmware, and the device must
        // still have its earlier app.
        assertTrue(log(firmware), !log(firmware).contains("正在下载最新应用固件"));
        assertEquals(installedApp, device.installed.get("app"));
    }
}
