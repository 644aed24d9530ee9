package com.norvaro.service;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nabto.api.NabtoApi;
import com.norvaro.message.NabtoMessage;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.TestCloud;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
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

@RunWith(RobolectricTestRunner.class)
public class NabtoTunnelTest {
    private CarDeviceStandIn device;
    private final Events events = new Events();
    private Application app;

    /** Collects the tunnel service's events as they are posted. */
    public static class Events {
        /**
         * A copy-on-write list lets last() iterate on the test thread while the bus adds from
         * another thread, with no ConcurrentModificationException.
         */
        final List<NabtoMessage> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onNabtoMessage(NabtoMessage message) {
            posted.add(message);
        }

        /**
         * Scans the whole list, so the latest match wins; for posted events 1, 3, 1, last(1) gives
         * the third message and last(2) gives null.
         */
        NabtoMessage last(int event) {
            NabtoMessage found = null;
            for (NabtoMessage m : posted) if (m.getEvent() == event) found = m;
            return found;
        }
    }

    /** The device stand-in behind the tunnels, and the Nabto setting naming it. */
    public static CarDeviceStandIn startDevice() throws Exception {
        File recordings = Files.createTempDirectory("recordings").toFile();
        CarDeviceStandIn device = new CarDeviceStandIn("127.0.0.2").startMedia(recordings);
        // One zero-size recording in the 20240105 folder, which the first test reads back as
        // {"100512.mp4":0}.
        device.recordSamples("20240105", Collections.singletonMap("100512.mp4", 0));
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN300=127.0.0.2,SN301=127.0.0.3");
        return device;
    }

    /** Runs the service for what the app last asked of it, as Android would. */
    public static void runNabtoService(Application app) {
        // Builds a fresh service on the app's latest start request for this class and delivers it
        // once, as a single startCommand.
        Robolectric.buildService(NorvaroNabtoService.class, TestCloud.startedService(app, NorvaroNabtoService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Closes the tunnels the way the app does and waits for the service to say so: a close still
     * queued when the test ends would never run, and its tunnels would keep their ports.
     */
    public static void closeTunnels(Application app) {
        // A collector registered only now sees only a close posted after this point, so an event 3
        // left over from the test cannot end the wait early.
        Events closed = new Events();
        EventBus.getDefault().register(closed);
        NorvaroNabtoService.norvaroNabtoCloseAllTunnels(app);
        runNabtoService(app);
        // waitFor gives up after about ten seconds without failing, so this returns either way.
        waitFor(() -> closed.last(3) != null);
        EventBus.getDefault().unregister(closed);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = startDevice();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        // Tunnels close before the device does, and statics are reset last, so the next test gets
        // free ports and a logged-out app.
        closeTunnels(app);
        EventBus.getDefault().unregister(events);
        device.close();
        TestCloud.endSession();
    }

    @Test
    public void tunnelsOpenToTheDeviceCarryAConnectionAndClose() throws Exception {
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN300", false);
        runNabtoService(app);
        // Because waitFor does not fail on its own, a missing event shows up in the assertions
        // below.
        waitFor(() -> events.last(1) != null);
        assertEquals("SN300", events.last(1).getTunnelHost());
        assertTrue(NorvaroNabtoService.norvaroNabtoHasConnectedDevice());

        // the phone's 127.0.0.1:18001 reaches the device's file service
        try (Socket s = new Socket("127.0.0.1", CarDeviceStandIn.PORT_FILE_COMMANDS)) {
            OutputStream out = s.getOutputStream();
            // A single JSON line asks the file service to enter the date folder; the reply lists
            // that folder's files with their sizes.
            out.write("{\"cd\":\"20240105\"}\n".getBytes("UTF-8"));
            out.flush();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[1024];
            // Expects the whole reply in one read of at most 1024 bytes; n is the count actually
            // read.
            int n = in.read(buf);
            assertEquals("{\"file\":[{\"100512.mp4\":0}]}", new String(buf, 0, n, "UTF-8"));
        }

        NorvaroNabtoService.norvaroNabtoCloseAllTunnels(app);
        runNabtoService(app);
        waitFor(() -> events.last(3) != null);
        assertFalse(NorvaroNabtoService.norvaroNabtoHasConnectedDevice());
    }

    @Test
    public void lanSearchListsTheDevices() {
        NorvaroNabtoService.norvaroNabtoGetLocalDevices(app);
        runNabtoService(app);
        waitFor(() -> events.last(10) != null);
        // The reply names each serial in the setting, in its order, with ".local" appended.
        assertEquals(Arrays.asList("SN300.local", "SN301.local"), events.last(10).getDevices());
    }

    @Test
    public void anUnknownDeviceEndsInEvent2() {
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN999", false);
        runNabtoService(app);
        waitFor(() -> events.last(2) != null);
        // Event 2 still carries the requested host, so a failure can be matched to its request.
        assertEquals("SN999", events.last(2).getTunnelHost());
        assertFalse(NorvaroNabtoService.norvaroNabtoHasConnectedDevice());
    }
}
