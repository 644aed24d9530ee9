/*
 * Drives the account and update screens under Robolectric against a TestCloud server: registration
 * with an SMS code, forgotten and changed passwords, and the software update check and download.
 * Tests click real views, then use waitFor until the asynchronous reply shows as a toast, an alert
 * dialog or a popup tip. They then confirm the outcome against the cloud, for example by logging
 * in with the new password. Each test starts its own cloud in setUp, and tearDown stops it and
 * ends the TestCloud session.
 */
package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.UserToken;

import com.liulishuo.filedownloader.FileDownloader;
import com.norvaro.car.R;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.TestCloud;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.brirazo.service.DownloadIntentService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The register test restarts the cloud and reassigns this field, so tearDown stops whichever
     * instance is current.
     */
    private CloudStandIn cloud;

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
     * setText replaces whatever the field held, so retyping a field overwrites its earlier value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives null while no alert dialog has been shown, which is the state the waitFor conditions
     * poll against. The shadow's message is turned into a String for comparison.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Idling the main looper after the click runs whatever the dialog posted, such as finishing
     * the activity, before the test asserts on it.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithCaptchaShowsSuccessThenSamePhoneShowsTip() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_login_phone, "13912345678");
        register.findViewById(R.id.btn_get_confirm_code).performClick();
        // The code reaching the cloud and the "code has been sent" toast both happen
        // asynchronously, so each is waited for.
        waitFor(() -> cloud.captchaFor("13912345678") != null);
        waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());

        // a phone check the cloud can't answer is reported, and the register reply after it is read as such
        cloud.stop();
        // With the cloud stopped, the phone check fails and the screen shows the network-error
        // text as a toast.
        register.findViewById(R.id.btn_get_confirm_code).performClick();
        waitFor(() -> NorvaroHttpConstant.HTTP_ERROR_NETWORK_NOT_WORK.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NorvaroHttpConstant.HTTP_ERROR_NETWORK_NOT_WORK, ShadowToast.getTextOfLatestToast());
        cloud = TestCloud.start();
        // The restarted cloud is asked for an SMS code directly, so captchaFor below has a code to
        // read for this phone.
        TestCloud.request("GET", "validatecode/sms?mobile=13912345678", null, null);

        type(register, R.id.editText_login_pas1, "pass123");
        type(register, R.id.editText_login_pas2, "pass123");
        type(register, R.id.editText_login_yzm, cloud.captchaFor("13912345678"));
        ((RadioButton) register.findViewById(R.id.radioButton_user_agreement)).setChecked(true);
        register.findViewById(R.id.button_zhuce).performClick();
        waitFor(() -> latestDialogMessage() != null);
        // On success the dialog tells the user to press OK to return to login. Pressing it must
        // finish the screen, and the new account must be able to log in.
        assertEquals("注册成功！请点击确定返回登陆界面。", latestDialogMessage());
        clickOk();
        assertTrue(register.isFinishing());
        assertNotNull(TestCloud.login("13912345678", "pass123"));

        // the same phone again: a tip under the phone field, and no code is sent
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.editText_login_phone, "13912345678");
        again.findViewById(R.id.btn_get_confirm_code).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The tip is a popup window, found through the application shadow rather than as a toast
        // or dialog. Its text says the phone is already registered and asks the user to log in
        // directly.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("该手机号已经注册，请直接登陆！",
                ((TextView) tip.getContentView().findViewById(R.id.tv_tip)).getText().toString());
        assertNull(cloud.captchaFor("13912345678"));
    }

    @Test
    public void registerRefusesMismatchedPasswordsBeforeAnyRequest() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText_login_phone, "13912345679");
        type(register, R.id.editText_login_pas1, "pass123");
        type(register, R.id.editText_login_pas2, "pass124");
        type(register, R.id.editText_login_yzm, "123456");
        ((RadioButton) register.findViewById(R.id.radioButton_user_agreement)).setChecked(true);
        register.findViewById(R.id.button_zhuce).performClick();
        // The toast ("the two passwords differ") is read at once, with no waitFor, because the
        // check runs before any request is made.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // a request would have shown the progress and disabled the button
        assertTrue(register.findViewById(R.id.button_zhuce).isEnabled());
    }

    @Test
    public void forgotPasswordVerifiesCodeThenResetPasswordWorks() throws Exception {
        // registerUser creates the account in the cloud directly, so the flow starts from an
        // existing user with the old password.
        TestCloud.registerUser(cloud, "13712345678", "old123");
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        type(verify, R.id.editText_login_id, "13712345678");
        verify.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> cloud.captchaFor("13712345678") != null);
        type(verify, R.id.et_verify_code, cloud.captchaFor("13712345678"));
        verify.findViewById(R.id.btn_ok).performClick();
        // A correct code makes the verify screen start ResetPassActivity. Peeking leaves the
        // intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);

        Intent toReset = shadowOf(verify).getNextStartedActivity();
        assertEquals(new ComponentName(verify, ResetPassActivity.class), toReset.getComponent());
        // The reset screen is built from the verify screen's own intent, so it gets whatever that
        // screen put in it.
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, toReset).setup().get();
        type(reset, R.id.et_first_pass, "new456");
        type(reset, R.id.et_second_pass, "new456");
        reset.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("密码修改成功！请点击确定返回登陆界面。", latestDialogMessage());
        assertNotNull(TestCloud.login("13712345678", "new456"));
        // login returns null on failure, so the old password must be rejected after the reset.
        assertNull(TestCloud.login("13712345678", "old123"));
    }

    @Test
    public void changePasswordWithTokenAndWrongOldPasswordShowsServerText() throws Exception {
        TestCloud.registerUser(cloud, "13612345678", "old123");
        // The change-password screen needs a logged-in token, set directly in the static that the
        // HTTP layer reads.
        HttpRuntimeVariable.currentUserToken = new UserToken();
        HttpRuntimeVariable.currentUserToken.setToken(TestCloud.login("13612345678", "old123"));

        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        type(change, R.id.et_old_pass, "wrong");
        type(change, R.id.et_first_pass, "new456");
        type(change, R.id.et_second_pass, "new456");
        change.findViewById(R.id.btn_ok).performClick();
        // The server refuses the wrong old password, and its text ("original password wrong") is
        // shown as a toast.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        // Only the old password is corrected here; the new passwords typed earlier are still in
        // their fields.
        type(change, R.id.et_old_pass, "old123");
        change.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("密码修改成功！", latestDialogMessage());
        assertNotNull(TestCloud.login("13612345678", "new456"));
    }

    @Test
    public void updateCheckOffersNewerReleaseAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The HTTP library, FileDownloader and the download service are set up before the screen
        // is built, since the update check and the download rely on them.
        x.Ext.init(app);
        FileDownloader.setup(app);
        TestCloud.bindDownloadService(app);
        byte[] apk = "new apk bytes".getBytes("UTF-8");
        cloud.publishRelease("v2.0.3", "修复问题", apk);

        SoftwareVersionActivity screen = Robolectric.buildActivity(SoftwareVersionActivity.class).setup().get();
        screen.findViewById(R.id.btn_get_software_update).performClick();
        // The offered release is named in the dialog as "latest version:v2.0.3"; pressing OK is
        // what starts the download service.
        waitFor(() -> latestDialogMessage() != null && latestDialogMessage().contains("v2.0.3"));
        assertTrue(latestDialogMessage().contains("最新版本:v2.0.3"));
        clickOk();

        Intent download = TestCloud.startedService(app, DownloadIntentService.class);
        // Robolectric records a started service without running it, so the test builds
        // DownloadIntentService from the recorded intent and delivers the start command itself.
        Robolectric.buildService(DownloadIntentService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Once the download ends, the screen must start an install: ACTION_VIEW with the APK MIME
        // type.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is saved as "app-" + version + ".apk" in AppConfig's default save folder and
        // must hold exactly the published bytes. The cloud records one download.
        File saved = new File(org.brirazo.app.AppConfig.DEFAULT_SAVE_FILE_PATH, "app-v2.0.3.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        assertEquals(1, cloud.releaseDownloads().size());
        // the next test binds its own download service
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void updateCheckWithSameReleaseSaysNewest() throws Exception {
        x.Ext.init(RuntimeEnvironment.getApplication());
        // With v2.0.2 published, the check must report "already the newest version" instead of
        // offering a download.
        cloud.publishRelease("v2.0.2", "当前版本", new byte[]{1});
        SoftwareVersionActivity screen = Robolectric.buildActivity(SoftwareVersionActivity.class).setup().get();
        screen.findViewById(R.id.btn_get_software_update).performClick();
        waitFor(() -> "已经是新版本了".equals(latestDialogMessage()));
        assertEquals("已经是新版本了", latestDialogMessage());
    }
}
