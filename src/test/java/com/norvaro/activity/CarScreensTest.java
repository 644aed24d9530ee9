package com.norvaro.activity;

import static com.norvaro.standin.Screens.row;
import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nabto.api.NabtoApi;
import com.norvaro.car.R;
import com.norvaro.service.CarListIntentService;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.Screens;
import com.norvaro.standin.TestCloud;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {
    private static final String OWNER = "13200000001";
    private static final String FRIEND = "13200000002";
    private static final String OTHER = "13200000003";
    private static final String PASSWORD = "pass123";
    private final Screens screens = new Screens();
    private Application app;
    private CloudStandIn cloud;
    private CarDeviceStandIn device;
    /**
     * Kept for cloudGet, so the tests can read the owner's state at the cloud; the friend's token
     * is only needed inside setUp.
     */
    private String ownerToken;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = TestCloud.start();
        device = new CarDeviceStandIn("127.0.0.2").startMedia(Files.createTempDirectory("recordings").toFile());
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN500=127.0.0.2");
        cloud.addDevice("SN500", "89860000000000000500", "local");
        // All three users are registered before any login or share, because sharing names them by
        // mobile number.
        for (String mobile : new String[]{OWNER, FRIEND, OTHER}) TestCloud.registerUser(cloud, mobile, PASSWORD);
        ownerToken = TestCloud.login(OWNER, PASSWORD);
        String friendToken = TestCloud.login(FRIEND, PASSWORD);
        TestCloud.request("POST", "vehicles/bind", ownerToken, "{\"vehicleSerial\":\"SN500\",\"vehicleName\":\"共享中的车\"}");
        TestCloud.request("POST", "vehicles/bind", ownerToken, "{\"vehicleSerial\":\"SN501\",\"vehicleName\":\"没共享的车\"}");
        TestCloud.request("POST", "vehicles/bind", friendToken, "{\"vehicleSerial\":\"SN502\",\"vehicleName\":\"朋友的车\"}");
        // Vehicle 1 is the one the asserts below treat as the car with a sharee (SN500); vehicle 3
        // is the friend's car, shared back to the owner.
        TestCloud.request("POST", "vehicles/1/share", ownerToken, "{\"mobile\":\"" + FRIEND + "\",\"nickname\":\"朋友\"}");
        TestCloud.request("POST", "vehicles/3/share", friendToken, "{\"mobile\":\"" + OWNER + "\",\"nickname\":\"车主\"}");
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

    /** Logs the owner in from the app's start and returns the main screen. */
    private Activity mainScreen() {
        return screens.mainScreenAfterLogin(app, OWNER, PASSWORD);
    }

    /** What the cloud now holds for the owner. */
    private String cloudGet(String path) {
        // The IOException is wrapped as unchecked, so callers need no throws clause, including the
        // waitFor lambdas that call this.
        try {
            return TestCloud.request("GET", path, ownerToken, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app asks for its car list, and Android runs the service. */
    private void runCarListService() {
        // The start request comes first; the next line builds the service from the intent this
        // request left with the application and runs it with start id 1.
        CarListIntentService.startActionGetCarList(app);
        Robolectric.buildService(CarListIntentService.class, TestCloud.startedService(app, CarListIntentService.class))
                .create().startCommand(0, 1);
    }

    private static void confirm() {
        // Idling the main looper after the click runs the work the dialog posted, before the test
        // moves on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carManagementListsUnbindsUnsharesAndConnects() throws Exception {
        mainScreen();
        Activity cars = screens.open(CarConnectionstatusActivity.class, new Intent());
        RecyclerView list = cars.findViewById(R.id.rv_car_list);
        // Three rows: the two owned cars plus the one shared in, whose row text mentions sharing.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) row(list, "朋友的车", R.id.tv_car_info)).getText().toString().contains("共享"));
        cars.findViewById(R.id.btn_bind_car).performClick();
        assertEquals(CarBindActivity.class.getName(), shadowOf(cars).getNextStartedActivity().getComponent().getClassName());

        // the car with a sharee can't be unbound; the other one can, and the app's car list, asked again, drops it
        runCarListService();
        // Waits until the app's car list holds SN501 before unbinding, so its later absence shows
        // a removal and not a list that was never loaded.
        waitFor(() -> CarListIntentService.getCar("SN501") != null);
        row(list, "共享中的车", R.id.btn_unbind_car).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此车辆有共享用户，无法解绑，请删除所有共享后删除。", shadowOf(refused).getMessage().toString());
        row(list, "没共享的车", R.id.btn_unbind_car).performClick();
        confirm();
        // Waits for the cloud to drop SN501; a count of 1 then means only SN500 is still bound to
        // the owner.
        waitFor(() -> !cloudGet("vehicles/bindings").contains("SN501"));
        assertTrue(cloudGet("vehicles/bindings").contains("\"count\":1"));
        // The car list is asked for again, and only then does it drop SN501 while keeping SN500.
        runCarListService();
        waitFor(() -> CarListIntentService.getCar("SN501") == null);
        assertNull(CarListIntentService.getCar("SN501"));
        assertTrue(CarListIntentService.getCar("SN500") != null);

        // leaving the friend's car
        row(list, "朋友的车", R.id.btn_unshare_car).performClick();
        confirm();
        // Leaving the friend's car empties the owner's shared-in list at the cloud.
        waitFor(() -> cloudGet("vehicles/shared").contains("\"count\":0"));
        assertTrue(cloudGet("vehicles/shared").contains("\"count\":0"));

        // connect: the cloud names the device, the tunnel opens, the screen says so
        row(list, "共享中的车", R.id.btn_connect_car).performClick();
        // The connect click first asks the cloud about the car, then starts NorvaroNabtoService;
        // the test runs that service itself and expects SN500 connected and the car screen
        // finishing.
        waitFor(() -> TestCloud.startedServiceWaiting(app, NorvaroNabtoService.class));
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("SN500", NorvaroNabtoService.norvaroNabtoGetCurrentDevice());
        assertTrue(cars.isFinishing());
    }

    @Test
    public void shareAddsASharerButNotTheOwnNumber() throws Exception {
        mainScreen();
        // Sharing to the owner's own number is refused with a toast that is read without waiting,
        // so it comes from a check on the typed number.
        Activity share = screens.open(CarShareActivity.class, new Intent().putExtra("car_id", "2"));
        ((EditText) share.findViewById(R.id.phone)).setText(OWNER);
        share.findViewById(R.id.btn_share_car).performClick();
        assertEquals("手机号码是登陆手机号，车辆不能共享给自己", ShadowToast.getTextOfLatestToast());

        ((EditText) share.findViewById(R.id.phone)).setText(OTHER);
        ((EditText) share.findViewById(R.id.nickname)).setText("同事");
        share.findViewById(R.id.btn_share_car).performClick();
        // A valid number succeeds only after the cloud answers, so the test waits for the dialog,
        // then checks that OTHER appears at the cloud.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("添加共享成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(cloudGet("users/2/shared").contains(OTHER));
    }

    @Test
    public void theHostListConnectsToTheRowsCarAndCloses() {
        Activity main = mainScreen();
        // The Wi-Fi icon shows the "hostlist" fragment; idling commits the transaction before its
        // visibility is read.
        main.findViewById(R.id.ImageView_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hosts = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("hostlist");
        assertTrue(hosts.isVisible());
        RecyclerView list = hosts.getView().findViewById(R.id.rv_all_car_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Connecting from a row hides the host list first; the service then opens a tunnel where
        // both the current device and the client id are SN500.
        row(list, "共享中的车", R.id.btn_connect_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hosts.isHidden());
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
        assertEquals("SN500", NorvaroNabtoService.norvaroNabtoGetCurrentDevice());
        assertEquals("SN500", NorvaroNabtoService.norvaroNabtoGetCurrentClientID());
    }

    @Test
    public void bindFindsTheDeviceOnTheLanTakesTheProvinceAndRefusesABadPlate() throws Exception {
        // Remaps the LAN device to SN700, a serial that setUp never bound, so the bind screen's
        // search finds a new car.
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN700=127.0.0.2");
        mainScreen();
        Activity bind = screens.open(CarBindActivity.class, new Intent());
        bind.findViewById(R.id.textView2).performClick();
        NabtoTunnelTest.runNabtoService(app);
        waitFor(() -> "SN700".equals(((TextView) bind.findViewById(R.id.car_serial)).getText().toString()));
        assertEquals("SN700", ((TextView) bind.findViewById(R.id.car_serial)).getText().toString());

        bind.findViewById(R.id.car_select_province).performClick();
        // The province picker is started for a result. The test opens ChoiceActivity with that
        // intent, filters and picks, then hands the result back through receiveResult.
        Intent pick = shadowOf(bind).getNextStartedActivityForResult().intent;
        ChoiceActivity choice = screens.open(ChoiceActivity.class, pick);
        ((EditText) choice.findViewById(R.id.filter_edit)).setText("粤");
        shadowOf((ListView) choice.findViewById(R.id.country_lvcountry)).performItemClick(0);
        shadowOf(bind).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("粤", ((TextView) bind.findViewById(R.id.lincense_province)).getText().toString());

        ((EditText) bind.findViewById(R.id.car_name)).setText("新车");
        ((EditText) bind.findViewById(R.id.car_license)).setText("123");
        bind.findViewById(R.id.binding).performClick();
        assertEquals("车牌号\"粤123\"不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.car_license)).setText("b12345");
        bind.findViewById(R.id.binding).performClick();
        waitFor(() -> cloudGet("vehicles/bindings").contains("SN700"));
        assertTrue(cloudGet("vehicles/bindings").contains("\"licensePlate\":\"粤B12345\""));
    }
}
