/*
 * Exercises NorvaroNewAPIPresenterImpl end to end against a TestCloud server started before each
 * test, seeing results only through the APIView it reports to. Every request goes through call,
 * which makes a fresh presenter with a RecordingView, waits for a success or an error and checks
 * that progress was shown and hidden in pairs. data then checks that the reply was accepted for
 * the expected API signature and returns its payload. Logged-in calls read the static
 * HttpRuntimeVariable.currentUserToken set by registerAndLogin, so login must come first, and
 * switching users means swapping that static. Some tests point the client at local HttpServer
 * instances or a closed port to check the upload encoding and the error texts.
 */
package cn.norvaro.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvaro.standin.TestCloud.waitFor;

import cn.norvaro.http.api.base.HttpDataStruct.NORVARO_API_SIGNATTURE;
import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.DeviceSettingsData;
import cn.norvaro.http.api.model.entity.DevicesSettingChangeID;
import cn.norvaro.http.api.model.entity.EntitySimFlowIccidReturn;
import cn.norvaro.http.api.model.entity.EntitySimFlowPackageReturn;
import cn.norvaro.http.api.model.entity.EntityUsersGet;
import cn.norvaro.http.api.model.entity.EntityUsersNotificationRegister;
import cn.norvaro.http.api.model.entity.EntityUsersTokenEffectiveReturn;
import cn.norvaro.http.api.model.entity.EntityVehiclesBind;
import cn.norvaro.http.api.model.entity.EntityVehiclesBinds;
import cn.norvaro.http.api.model.entity.EntityVehiclesShare;
import cn.norvaro.http.api.model.entity.EntityVehiclesShared;
import cn.norvaro.http.api.model.entity.EntityVehiclesShares;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.MobileExist;
import cn.norvaro.http.api.model.entity.MsgCodeReturn;
import cn.norvaro.http.api.model.entity.NabtoInfo;
import cn.norvaro.http.api.model.entity.UserToken;
import cn.norvaro.http.api.model.entity.UsersLoginToken;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.TestCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorvaroNewAPIPresenterTest {
    /**
     * Started anew in setUp and stopped in tearDown. Tests add devices and read SMS codes through
     * it.
     */
    private CloudStandIn cloud;

    /** Records what the presenter hands to its view. */
    static class RecordingView implements APIView {
        /**
         * progress counts showProgress minus hideProgress, so it is back to 0 after a request only
         * if every show had a matching hide. success and error keep only the last value handed
         * over.
         */
        GeneralReturn<?> success;
        String error;
        int progress;

        public void showProgress() { progress++; }

        public void hideProgress() { progress--; }

        public void operateSuccess(GeneralReturn<?> base) { success = base; }

        public void operateError(String e) { error = e; }
    }

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
        TestCloud.endSession();
    }

    /**
     * A new presenter per request means no presenter state carries from one call to the next. The
     * method returns only after the view holds a success or an error, so the caller's next step
     * sees a finished request.
     */
    private static RecordingView call(Consumer<NorvaroNewAPIPresenterImpl> request) throws InterruptedException {
        RecordingView view = new RecordingView();
        request.accept(new NorvaroNewAPIPresenterImpl(view));
        waitFor(() -> view.success != null || view.error != null);
        assertEquals("progress shown and hidden", 0, view.progress);
        return view;
    }

    @SuppressWarnings("unchecked")
    private static <T> T data(RecordingView view, NORVARO_API_SIGNATTURE signature) {
        assertNull(view.error, view.error);
        assertEquals("0", view.success.getRet());
        assertEquals(signature.ordinal(), view.success.getApi_signature());
        return (T) view.success.getData();
    }

    /** Registers with the SMS code the cloud sent, logs in and keeps the token as the login screen does. */
    private void registerAndLogin(String mobile, String password) throws Exception {
        // The captcha is requested first so the cloud holds a code that captchaFor can hand back
        // for the register call.
        call(p -> p.postCaptcha(mobile));
        String code = cloud.captchaFor(mobile);
        data(call(p -> p.authRegister(mobile, password, code)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_REGISTER);
        UsersLoginToken token = data(call(p -> p.authLogin(mobile, password)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_LOGIN);
        // A fresh UserToken replaces the static rather than updating it. An earlier user's token
        // object is left unchanged and can be put back by assignment, as the sharing test does.
        HttpRuntimeVariable.currentUserToken = new UserToken();
        HttpRuntimeVariable.currentUserToken.setToken(token.getToken());
    }

    private void bind(String serial, String name) throws Exception {
        EntityVehiclesBind bind = new EntityVehiclesBind();
        bind.setVehicleSerial(serial);
        bind.setVehicleName(name);
        // Every binding uses the same licence plate; only the serial and the name vary.
        bind.setLicensePlate("粤B12345");
        data(call(p -> p.vehicleBind(bind)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BIND);
    }

    @Test
    public void registerWithCaptchaThenLoginAndGetUser() throws Exception {
        // Before registration the phone is unknown; the same query after registerAndLogin must
        // report that it exists.
        MobileExist exist = data(call(p -> p.mobileExist("13800138000")), NORVARO_API_SIGNATTURE.API_SIGNATTURE_MOBILE_EXIST);
        assertFalse(exist.isExist());
        // the register reply has no body: its 2xx must still reach operateSuccess
        registerAndLogin("13800138000", "secret1");
        exist = data(call(p -> p.mobileExist("13800138000")), NORVARO_API_SIGNATTURE.API_SIGNATTURE_MOBILE_EXIST);
        assertTrue(exist.isExist());

        EntityUsersGet user = data(call(p -> p.userGet()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_GET);
        assertEquals("13800138000", user.getMobile());
        // userGet relies on the token set by registerAndLogin and must return the registered
        // mobile with a positive user id.
        assertTrue(user.getUserId() > 0);
    }

    @Test
    public void pushRegistrationAndTokenEffectiveUntilLogout() throws Exception {
        registerAndLogin("13800138001", "secret1");
        // The token string is kept so the same token can be checked again after logout.
        String token = HttpRuntimeVariable.currentUserToken.getToken();
        EntityUsersNotificationRegister push = new EntityUsersNotificationRegister();
        push.setAppId(2);
        push.setClientId("push-id-1");
        data(call(p -> p.userNotificationRegister(push)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_NOTIFICATION_REGISTER);

        EntityUsersTokenEffectiveReturn effective = data(call(p -> p.userTokenEffective(token)),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_TOKEN_EFFECTIVE);
        assertTrue(effective.isEffective());
        // After logout the query itself still succeeds with ret "0", but it reports the old token
        // as no longer effective.
        data(call(p -> p.authLogout()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_LOGOUT);
        effective = data(call(p -> p.userTokenEffective(token)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_TOKEN_EFFECTIVE);
        assertFalse(effective.isEffective());
    }

    @Test
    public void bindCarThenListBindingsAndSharedCars() throws Exception {
        // The device has to be known to the cloud before it is bound. The ICCID given here is what
        // the bindings list reports back.
        cloud.addDevice("SN0001", "89860000000000000001", "p2p.local");
        registerAndLogin("13800138002", "secret1");
        bind("SN0001", "我的车");

        EntityVehiclesBinds binds = data(call(p -> p.vehicleBinds()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS);
        assertEquals(1, binds.getCount());
        // A binding's client id carries the vehicle serial that was passed to bind.
        assertEquals("SN0001", binds.getItems().get(0).getClientId());
        assertEquals("89860000000000000001", binds.getItems().get(0).getIccid());
        EntityVehiclesShared shared = data(call(p -> p.vehicleShared()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED);
        // The user's own binding does not count among cars shared to them, so the shared list is
        // empty.
        assertEquals(0, shared.getCount());
    }

    @Test
    public void shareCarToAnotherUserListShareesAndUnshare() throws Exception {
        // The friend registers first and that token object is saved, because registering the owner
        // replaces HttpRuntimeVariable.currentUserToken.
        registerAndLogin("13800138004", "friend1");
        UserToken friend = HttpRuntimeVariable.currentUserToken;
        registerAndLogin("13800138003", "owner1");
        bind("SN0002", "共享的车");
        // The vehicle id is assigned by the cloud, so it is read back from the owner's bindings
        // for the share calls.
        String vehicleId = ((EntityVehiclesBinds) data(call(p -> p.vehicleBinds()),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS)).getItems().get(0).getVehicleId();

        EntityVehiclesShare share = new EntityVehiclesShare();
        share.setMobile("13800138004");
        share.setNickname("朋友");
        data(call(p -> p.vehicleShare(vehicleId, share)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARE);
        EntityVehiclesShares sharees = data(call(p -> p.vehicleShares(vehicleId)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARES);
        assertEquals("13800138004", sharees.getItems().get(0).getMobile());
        assertEquals("朋友", sharees.getItems().get(0).getNickname());

        UserToken owner = HttpRuntimeVariable.currentUserToken;
        // Swapping the static token makes the next call act as the friend, who must now see the
        // owner's vehicle with a vehicle type of 1.
        HttpRuntimeVariable.currentUserToken = friend;
        EntityVehiclesShared shared = data(call(p -> p.vehicleShared()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED);
        assertEquals(vehicleId, shared.getItems().get(0).getVehicleId());
        assertEquals(1, shared.getItems().get(0).getVehicleType());

        // Unsharing is done as the owner, so the owner's token is restored first; afterwards the
        // sharee list is empty.
        HttpRuntimeVariable.currentUserToken = owner;
        EntityVehiclesUnshare unshare = new EntityVehiclesUnshare();
        unshare.setMobile("13800138004");
        data(call(p -> p.vehicleUnshare(vehicleId, unshare)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_UNSHARE);
        sharees = data(call(p -> p.vehicleShares(vehicleId)), NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARES);
        assertEquals(0, sharees.getCount());
    }

    @Test
    public void simCardAndItsPackages() throws Exception {
        cloud.addDevice("SN0003", "89860000000000000003", "p2p.local");
        registerAndLogin("13800138005", "secret1");
        // SIM lookups take the ICCID registered with addDevice, and the package list for that card
        // must not be empty.
        EntitySimFlowIccidReturn sim = data(call(p -> p.simFlowIccidGet("89860000000000000003")),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_ICCID);
        assertEquals("89860000000000000003", sim.getIccid());
        EntitySimFlowPackageReturn packages = data(call(p -> p.simFlowPackageGet("89860000000000000003")),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_PACKAGE);
        assertFalse(packages.getItems().isEmpty());
        assertNotNull(packages.getItems().get(0).getPackageId());
    }

    @Test
    public void deviceSettingChangeIdAndSettings() throws Exception {
        registerAndLogin("13800138006", "secret1");
        // The change id is read before and after the device settings are replaced, and it must
        // differ between the two reads.
        DevicesSettingChangeID first = data(call(p -> p.getDeviceSettingChangeID()),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_CHANGEID);
        cloud.setDeviceSettings(NorvaroHttpConstant.defaultDeviceSettings);
        DevicesSettingChangeID second = data(call(p -> p.getDeviceSettingChangeID()),
                NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_CHANGEID);
        assertTrue(second.getChangeId() != first.getChangeId());

        DeviceSettingsData settings = data(call(p -> p.getDeviceSettings()), NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_SETTINGS);
        assertTrue(settings.getData().checkValid(settings.getData()));
    }

    @Test
    public void nabtoInfoForKnownAndUnknownSerial() throws Exception {
        cloud.addDevice("SN0004", "89860000000000000004", "p2p.local");
        // The id from getNabtoInfo joins the serial and the domain given to addDevice with a dot:
        // "SN0004" + "." + "p2p.local". An unknown serial still succeeds with ret "0" but carries
        // null data.
        MsgCodeReturn<NabtoInfo> known = data(call(p -> p.getNabtoInfo("SN0004")), NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_NABTO_INFO);
        assertEquals("SN0004.p2p.local", known.getData().getNabtoId());
        MsgCodeReturn<NabtoInfo> unknown = data(call(p -> p.getNabtoInfo("SN9999")), NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_NABTO_INFO);
        assertNull(unknown.getData());
    }

    /** A server's answer with this status and body. */
    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        // The length sent in the headers equals the byte count of the UTF-8 body, so the client
        // reads exactly the body; close ends the exchange.
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Test
    public void avatarUploadSendsTheFileAsAFormPart() throws Exception {
        // A temp file holds known bytes, so the received request body can be searched for them.
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes("UTF-8"));
        String[] received = new String[2];
        // Port 0 lets the system pick a free port, which is read back through getAddress for
        // pointAt. The handler saves the Content-Type header and the raw body for the assertions
        // after the call.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/users/head", ex -> {
            received[0] = ex.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(IOUtils.toByteArray(ex.getRequestBody()), "UTF-8");
            answer(ex, 200, "{\"head\":\"head.jpg\"}");
        });
        server.start();
        TestCloud.pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        RecordingView view = call(p -> p.userHead(photo.getPath()));
        // The server is stopped only after call has returned, so the upload is complete by then.
        server.stop(0);
        assertNull(view.error, view.error);
        assertTrue(received[0], received[0].startsWith("multipart/form-data"));
        // The photo must travel in a multipart body, as a part named file that carries the file's
        // bytes.
        assertTrue(received[1].contains("name=\"file\"") && received[1].contains("JPEGDATA"));
    }

    @Test
    public void errorsReachTheViewAsText() throws Exception {
        // a 4xx carries its msg to the view
        registerAndLogin("13800138007", "secret1");
        // A wrong password and an unknown token are answered with the server's own msg text:
        // "wrong user name or password" and "user not logged in".
        assertEquals("用户名或密码错误", call(p -> p.authLogin("13800138007", "wrong")).error);
        HttpRuntimeVariable.currentUserToken.setToken("not-a-token");
        assertEquals("用户未登录", call(p -> p.vehicleBinds()).error);

        // a field the entity doesn't declare means the session can't be trusted
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer sends each request to the context with the longest matching path prefix.
        // Paths under /user/ get the 500 below, and all others get this 200, whose expires field
        // the login entity does not declare.
        odd.createContext("/", ex -> answer(ex, 200, "{\"token\":\"t\",\"expires\":1}"));
        // an error body cut short after its brace is one the app can't read
        odd.createContext("/user/", ex -> answer(ex, 500, "{\"msg\":\"用户"));
        odd.start();
        TestCloud.pointAt("http://127.0.0.1:" + odd.getAddress().getPort() + "/");
        // The undeclared field turns a 200 login into HTTP_ERROR_STRING_USER_NOT_LOGIN, and the
        // unreadable error body turns userGet into HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY.
        assertEquals(NorvaroHttpConstant.HTTP_ERROR_STRING_USER_NOT_LOGIN, call(p -> p.authLogin("1", "2")).error);
        assertEquals(NorvaroHttpConstant.HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY, call(p -> p.userGet()).error);
        odd.stop(0);

        // nothing listening: the network-error text
        int closedPort;
        // The socket is closed when the try block ends, so the port is free with nothing bound to
        // it. The connection then fails and the view gets HTTP_ERROR_NETWORK_NOT_WORK.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        TestCloud.pointAt("http://127.0.0.1:" + closedPort + "/");
        assertEquals(NorvaroHttpConstant.HTTP_ERROR_NETWORK_NOT_WORK, call(p -> p.authLogin("1", "2")).error);
    }
}
