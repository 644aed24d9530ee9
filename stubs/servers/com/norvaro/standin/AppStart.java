/*
 * The start launcher: does the host's part and no more. It starts the cloud and car-device
 * stand-ins, points the app at them (NorvaroHttpConstant, the Nabto device setting), seeds a demo
 * account with a bound car, starts the app from its launcher activity under Robolectric, prints the
 * screen it lands on with its texts, logs in with the demo account and prints the main screen, and
 * writes a PNG of each screen to target/. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.norvaro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nabto.api.NabtoApi;
import com.norvaro.activity.LoadingActivity;
import com.norvaro.car.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = TestCloud.start();
        CarDeviceStandIn device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        TestCloud.device();
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN300=127.0.0.2");
        cloud.addDevice("SN300", "89860000000000000300", "local");
        TestCloud.registerUser(cloud, DEMO_MOBILE, DEMO_PASSWORD);
        TestCloud.request("POST", "vehicles/bind", TestCloud.login(DEMO_MOBILE, DEMO_PASSWORD),
                "{\"vehicleSerial\":\"SN300\",\"vehicleName\":\"演示车辆\",\"licensePlate\":\"粤B00300\"}");
        System.out.println("cloud stand-in: " + cloud.baseUrl() + "  car device stand-in: 127.0.0.2 (device id SN300)");
        System.out.println("demo account: " + DEMO_MOBILE + " / " + DEMO_PASSWORD);

        // Android binds the download service the media tab asks for
        TestCloud.bindDownloadService(RuntimeEnvironment.getApplication());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity landed = follow(loading);
        show(landed, "start-screen.png");

        ((EditText) landed.findViewById(R.id.editText_login_id)).setText(DEMO_MOBILE);
        ((EditText) landed.findViewById(R.id.editText_login_pas)).setText(DEMO_PASSWORD);
        landed.findViewById(R.id.button_login).performClick();
        show(follow(landed), "main-screen.png");
        device.close();
        cloud.stop();
    }

    /** Waits for the activity the given one starts, and opens it as Android would; its permission requests are allowed. */
    private static Activity follow(Activity from) throws Exception {
        for (int i = 0; i < 500 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        TestCloud.allowRequestedPermissions(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static void show(Activity screen, String png) throws Exception {
        System.out.println();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
