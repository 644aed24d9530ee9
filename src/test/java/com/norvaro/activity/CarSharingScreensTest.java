/*
 * Tests the province picker, the sharee list and the SIM data screen, each built directly with
 * Robolectric instead of reached from the app's start. Each test only starts the cloud. The login
 * helper puts a fresh token into HttpRuntimeVariable.currentUserToken, so screens built afterwards
 * send their requests as that user.
 */
package com.norvaro.activity;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvaro.http.api.base.HttpRuntimeVariable;
import cn.norvaro.http.api.model.entity.UserToken;

import com.norvaro.car.R;
import com.norvaro.choice.SideBar;
import com.norvaro.choice.SortModel;
import com.norvaro.standin.CloudStandIn;
import com.norvaro.standin.TestCloud;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarSharingScreensTest {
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
     * Gets a token from the cloud and stores it as the current user token for the screens'
     * requests; it also returns the token for direct cloud requests in the test.
     */
    private static String login(String mobile) throws Exception {
        String token = TestCloud.login(mobile, "pass123");
        HttpRuntimeVariable.currentUserToken = new UserToken();
        HttpRuntimeVariable.currentUserToken.setToken(token);
        return token;
    }

    /**
     * Reads a laid-out child, not an adapter item, so it relies on the row at that position being
     * on screen, as the note in the sharee test explains.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void provincePickerFiltersJumpsAndReturnsTheChoice() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        ListView list = choice.findViewById(R.id.country_lvcountry);
        // 31 entries unfiltered. "粤" leaves one entry, and "gu" leaves two, the first of which is
        // one of the characters in "桂贵"; clearing the filter brings back all 31.
        assertEquals(31, list.getAdapter().getCount());
        EditText filter = choice.findViewById(R.id.filter_edit);
        filter.setText("粤");
        assertEquals(1, list.getAdapter().getCount());
        filter.setText("gu");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue("桂贵".contains(((SortModel) list.getAdapter().getItem(0)).getName()));
        filter.setText("");
        assertEquals(31, list.getAdapter().getCount());

        // touching "H" on the side bar shows the letter and scrolls to the first province under H
        SideBar bar = choice.findViewById(R.id.sidrbar);
        // Aims at the middle of the eighth letter slot (index 7, asserted as "H"): y = 7.5 *
        // height / LETTERS.length. Example: a bar 270 pixels high with 27 letters gives y = 75.
        float y = (7 + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("H", ((TextView) choice.findViewById(R.id.dialog)).getText().toString());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.dialog).getVisibility());
        // Idling the looper 100 ms lets the scroll take effect before getFirstVisiblePosition is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SortModel first = (SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition());
        assertEquals("H", first.getSortLetters());
        // Lifting the finger hides the letter overlay again, leaving it INVISIBLE rather than
        // GONE.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.dialog).getVisibility());

        // The "jing" filter leaves the entry whose pick returns RESULT_OK with the province extra.
        filter.setText("jing");
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals("京", shadowOf(choice).getResultIntent().getStringExtra("province"));
    }

    @Test
    public void shareesOfACarAreListedAndOneIsUnshared() throws Exception {
        TestCloud.registerUser(cloud, "13500000002", "pass123");
        TestCloud.registerUser(cloud, "13500000004", "pass123");
        TestCloud.registerUser(cloud, "13500000001", "pass123");
        String token = login("13500000001");
        // One car is bound and then shared with two users, so the sharee list starts with two
        // rows.
        TestCloud.request("POST", "vehicles/bind", token, "{\"vehicleSerial\":\"SN100\",\"vehicleName\":\"我的车\"}");
        TestCloud.request("POST", "vehicles/1/share", token, "{\"mobile\":\"13500000002\",\"nickname\":\"朋友\"}");
        TestCloud.request("POST", "vehicles/1/share", token, "{\"mobile\":\"13500000004\",\"nickname\":\"同事\"}");

        CarShareUserListActivity screen = Robolectric.buildActivity(CarShareUserListActivity.class,
                new Intent().putExtra("car_id", "1")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_car_share_user_list);
        // the list is as tall as all its rows
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("朋友", rowText(list, 0, R.id.tv_nickname));
        assertTrue(rowText(list, 0, R.id.text).startsWith("13500000002"));

        // The unshare needs the dialog's confirmation. After it, one row is left at the screen and
        // one sharee at the cloud.
        list.getChildAt(0).findViewById(R.id.btn_unshare_car).performClick();
        assertEquals("确定要解除此用户？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("同事", rowText(list, 0, R.id.tv_nickname));
        assertTrue(TestCloud.request("GET", "users/1/shared", token, null).contains("\"count\":1"));

        // an unshare that fails (the sharee was already removed elsewhere) keeps the list and says why
        TestCloud.request("POST", "vehicles/1/unshare", token, "{\"mobile\":\"13500000004\"}");
        list.getChildAt(0).findViewById(R.id.btn_unshare_car).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "该用户没有共享此车辆".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该用户没有共享此车辆", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void simDataShowsThePackagesOfTheCard() throws Exception {
        // A device carrying this ICCID is added, and the screen is opened with the same ICCID, so
        // the cloud can return that card's packages.
        cloud.addDevice("SN200", "89860000000000000200", "p2p.local");
        TestCloud.registerUser(cloud, "13500000003", "pass123");
        login("13500000003");
        SimFlowManagementActivity screen = Robolectric.buildActivity(SimFlowManagementActivity.class,
                new Intent().putExtra("iccid", "89860000000000000200")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_car_share_user_list);
        // Waits both for the two packages and for a laid-out row, since rowText reads a child
        // view.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("月包1G", rowText(list, 0, R.id.text));
    }
}
