package com.norvaro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.thread.DeviceInfoThread;
import com.norvaro.ui.CarDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Starts the cloud stand-in for a test and does what a person does beside the app. */
public final class TestCloud {
    /**
     * Chosen once and kept for the whole run; 0 until the first start.
     */
    private static int port;

    /**
     * A fresh stand-in, always on the same port, since some classes copy the base URLs when they
     * load; the app's base URLs point at it.
     */
    public static CloudStandIn start() throws IOException {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        CloudStandIn cloud = new CloudStandIn().start(port);
        pointAt(cloud.baseUrl());
        return cloud;
    }

    /**
     * Ends the test's session: a process start has fresh statics, Robolectric keeps them from one
     * test to the next.
     */
    public static void endSession() {
        HttpRuntimeVariable.currentUserToken = null;
        NorvaroRunTime.currentAppMode = NorvaroRunTime.AppMode.APP_MODE_NO_LOGIN;
        NorvaroNabtoService.norvaroNabtoSetCurrentClientID("");
        try {
            // the progress dialog singleton would keep a window of this test's screens
            Field dialog = CarDialog.class.getDeclaredField("instance");
            dialog.setAccessible(true);
            dialog.set(null, null);
            // Robolectric ends the test's threads; the device information thread starts anew
            Field thread = DeviceInfoThread.class.getDeclaredField("mInstance");
            thread.setAccessible(true);
            // The old thread is taken off the bus before it is dropped, so it gets no more events
            // beside the new one.
            if (thread.get(null) != null && EventBus.getDefault().isRegistered(thread.get(null))) {
                EventBus.getDefault().unregister(thread.get(null));
            }
            thread.set(null, null);
            // a reply posted as the test ends waits on the main looper that Robolectric then
            // clears; the bus's main-thread poster would wait for it and deliver nothing more
            Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
            mainPoster.setAccessible(true);
            Object poster = mainPoster.get(EventBus.getDefault());
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // The poster changes handlerActive under its own lock, so it is reset under that lock
            // too.
            synchronized (poster) {
                active.set(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void pointAt(String base) {
        NorvaroHttpConstant.NORVARO_API_PRODUCT_AUTH_SERVER_URI = base;
        NorvaroHttpConstant.NORVARO_API_PRODUCT_NEW_SERVER_URI = base;
        NorvaroHttpConstant.NORVARO_API_PRODUCT_DEVICE_SERVER_URI = base;
        // Unlike the other bases, this one carries the ws/v2/ path.
        NorvaroHttpConstant.NORVARO_API_PRODUCT_WXZF_SERVER_URI = base + "ws/v2/";
        NorvaroHttpConstant.NORVARO_API_HTTPS_SERVICE = base;
    }

    private static IBinder downloadService;

    /**
     * Android binds FileDownloader's download service when the app asks for it. One service for the
     * run, as in one process: each new one would take over the library's static message flow.
     */
    public static void bindDownloadService(Application app) {
        // Static, so one bound service serves every test in the run.
        if (downloadService == null) {
            downloadService = Robolectric.setupService(FileDownloadService.SeparateProcessService.class)
                    .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        }
        // Set on each call, since each test gets a new application whose shadow knows no bindings
        // yet.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
    }

    /** Android's part when a screen asks for permissions: the person allows them all. */
    public static void allowRequestedPermissions(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked == null) return;
        // the request went out as the system's permission screen, which answers here
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            shadowOf(screen).getNextStartedActivity();
        }
        // Granted first, so permission checks made inside the callback already see them as
        // granted.
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // PERMISSION_GRANTED is 0
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** The latest request the app made to Android to start a service of this class, or null. */
    public static Intent startedService(Application app, Class<?> service) {
        Intent latest = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            // The whole list is read, so the last matching request wins.
            if (service.getName().equals(i.getComponent().getClassName())) latest = i;
        }
        return latest;
    }

    /** Whether the app has asked Android to start this service (the request stays queued). */
    public static boolean startedServiceWaiting(Application app, Class<?> service) {
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (service.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Runs the main looper and its clock, as the UI thread would, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // 1000 rounds of 10 ms is the 10 s cap. The real sleep lets background threads run, and
        // the looper clock moves by the same 10 ms. The method returns without failing when the
        // cap is hit.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static CarDeviceStandIn device;

    /** The car device stand-in on 127.0.0.1, one for the whole run: the app keeps its settings socket open. */
    public static synchronized CarDeviceStandIn device() throws IOException {
        if (device == null) {
            device = new CarDeviceStandIn("127.0.0.1").startSettings(CarDeviceStandIn.PORT_SETTINGS);
        }
        return device;
    }

    private static String request(String method, String path) throws IOException {
        return request(method, path, null, null);
    }

    /** The body of a 2xx reply, or null; a token and a JSON body when given. */
    public static String request(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(NorvaroHttpConstant.NORVARO_API_PRODUCT_AUTH_SERVER_URI + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The body is written before getResponseCode, which is what sends the request.
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        if (c.getResponseCode() >= 300) return null;
        // The \A delimiter makes the whole body one token; an empty body gives "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    public static void registerUser(CloudStandIn cloud, String mobile, String password) throws IOException {
        request("GET", "validatecode/sms?mobile=" + mobile);
        request("POST", "auth/register?mobile=" + mobile + "&password=" + password + "&code=" + cloud.captchaFor(mobile));
    }

    /** The token the cloud gives for these credentials, or null when it refuses them. */
    public static String login(String mobile, String password) throws IOException {
        String reply = request("POST", "auth/app?username=" + mobile + "&password=" + password);
        // The token is cut out of the JSON reply. A reply with no "token" field comes back whole,
        // not null.
        return reply == null ? null : reply.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }
}
