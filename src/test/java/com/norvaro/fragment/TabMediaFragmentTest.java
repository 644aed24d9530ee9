/*
 * Robolectric tests of the media tab, hosted in a plain FragmentActivity, against a
 * CarDeviceStandIn that serves a temporary recordings folder as serial SN300. setUp gives the
 * phone's external storage reported free space and binds the download service, so downloads can
 * run. The tests open the tunnel where they need the device, show the tab, pick today in the day
 * picker, and then act on rows of the video list, checking the device's flags and files, the
 * players' URLs and the files saved on the phone. tearDown unbinds FileDownloader, so each test
 * works with its own download service.
 */
package com.norvaro.fragment;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.norvaro.video.jzmedia.JZMediaIjk;

import com.liulishuo.filedownloader.FileDownloader;
import com.nabto.api.NabtoApi;
import com.norvaro.car.R;
import com.norvaro.service.NabtoTunnelTest;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.standin.CarDeviceStandIn;
import com.norvaro.standin.TestCloud;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabMediaFragmentTest {
    /**
     * Today's date as yyyyMMdd names the device's day folder and the keys in its flag map.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private Application app;
    private CarDeviceStandIn device;
    private File recordings;
    private TabMediaFragment media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        recordings = Files.createTempDirectory("recordings").toFile();
        device = new CarDeviceStandIn("127.0.0.2").startMedia(recordings);
        System.setProperty(NabtoApi.DEVICES_SETTING, "SN300=127.0.0.2");
        // the phone has room for downloads
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        TestCloud.bindDownloadService(app);
    }

    @After
    public void tearDown() throws Exception {
        NabtoTunnelTest.closeTunnels(app);
        device.close();
        // the next test binds its own download service
        FileDownloader.getImpl().unBindService();
        TestCloud.endSession();
    }

    private void openTunnel() {
        NorvaroNabtoService.norvaroNabtoOpenTunnel(app, "SN300", false);
        NabtoTunnelTest.runNabtoService(app);
        waitFor(NorvaroNabtoService::norvaroNabtoHasConnectedDevice);
        // The assertion makes a missing connection fail here instead of in a later step.
        assertTrue(NorvaroNabtoService.norvaroNabtoHasConnectedDevice());
    }

    private void showMediaTab() {
        // A plain FragmentActivity hosts the tab, so these tests need neither MainActivity nor a
        // login.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        media = new TabMediaFragment();
        // commitNow adds the fragment at once, and the 100 ms idle lets the work it posts to the
        // main looper run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, media).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View find(int id) {
        return media.getView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) find(R.id.listView_video);
    }

    private View row(int position, int id) {
        // Rows are laid out later, so this waits until the row at that position exists; an id of 0
        // returns the row itself instead of a view inside it.
        waitFor(() -> list().getLayoutManager().findViewByPosition(position) != null);
        View row = list().getLayoutManager().findViewByPosition(position);
        return id == 0 ? row : row.findViewById(id);
    }

    /**
     * Depth-first search for a TextView whose text matches exactly; returns the first match in
     * child order, or null when there is none.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks today on the day picker's current month page and confirms. */
    private void pickToday() {
        find(R.id.layout_selecttime).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ViewGroup pager = picker.getContentView().findViewById(R.id.calendarCard1);
        Calendar now = Calendar.getInstance();
        // The pager holds several month pages. Only the page whose header shows the current year,
        // 年, the month number without a leading zero and 月 gets its day tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (findText(page, now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月") != null) {
                findText(page, String.valueOf(now.get(Calendar.DAY_OF_MONTH))).performClick();
            }
        }
        // Confirming the picker applies the day that was picked.
        picker.getContentView().findViewById(R.id.button_finish).performClick();
    }

    @Test
    public void aDayListsTheDeviceFilesWhichPlayDeleteAndDownload() throws Exception {
        // LinkedHashMap keeps the insertion order; each file name goes to recordSamples with its
        // number as given.
        Map<String, Integer> samples = new LinkedHashMap<>();
        samples.put("100512.mp4", 0);
        samples.put("101030.mp4", 2);
        samples.put("102000.mp4", 1);
        device.recordSamples(today, samples);
        openTunnel();
        showMediaTab();

        pickToday();
        // The picked day is shown as yyyy-MM-dd together with a range covering the whole day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) find(R.id.textView_time1)).getText().toString());
        assertEquals("00:00:00-23:59:59", ((TextView) find(R.id.textView_time2)).getText().toString());
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("100512.mp4", ((TextView) row(0, R.id.tv_video_file_name)).getText().toString());

        // tapping a row marks it read at the device and plays it over the tunnel
        row(0, 0).performClick();
        // Tapping the first row sets its flag at the device to 1, keyed by its path under the day
        // folder.
        waitFor(() -> device.flags.get("/" + today + "/100512.mp4") == 1);
        assertEquals(Integer.valueOf(1), device.flags.get("/" + today + "/100512.mp4"));
        JzvdStd filePlayer = (JzvdStd) find(R.id.videoplayer_videofile);
        assertEquals("http://127.0.0.1:8667/" + today + "/100512.mp4", filePlayer.jzDataSource.getCurrentUrl().toString());

        // delete asks first, then the row goes once the device confirms
        row(1, R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认删除", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count drops to 2 only after the device confirms, and the file has gone from the
        // recordings folder.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("文件删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(recordings, today + "/101030.mp4").exists());

        // download writes the file of the row now at position 1 into the car folder
        row(1, R.id.btn_download).performClick();
        // Downloads are saved in the car folder under external storage, with the device's file
        // name.
        File saved = new File(Environment.getExternalStorageDirectory(), "car/102000.mp4");
        // The download button's label changes to the local delete text once the file is on the
        // phone.
        waitFor(() -> app.getString(R.string.local_delete).equals(((TextView) row(1, R.id.btn_download)).getText().toString()));
        assertEquals(app.getString(R.string.local_delete), ((TextView) row(1, R.id.btn_download)).getText().toString());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(recordings, today + "/102000.mp4").toPath()), Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void liveVideoPlaysTheRtspStreamWithTheIjkEngine() {
        openTunnel();
        showMediaTab();
        // The live button shows the live player and points it at the RTSP URL on port 8554.
        find(R.id.btn_realtime_video).performClick();
        JzvdStd live = (JzvdStd) find(R.id.videoplayer_realtime);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals("rtsp://127.0.0.1:8554/norvaro", live.jzDataSource.getCurrentUrl().toString());
        assertTrue(live.mediaInterface instanceof JZMediaIjk);
        // Android hands the player its surface; the engine then reaches the stream through the tunnel
        live.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        // STATE_PREPARED means the engine has opened the stream through the tunnel.
        waitFor(() -> live.state == Jzvd.STATE_PREPARED);
        assertEquals(Jzvd.STATE_PREPARED, live.state);
    }

    @Test
    public void withoutATunnelTheDayPickerAsksToConnectAndLocalFilesAreListed() throws Exception {
        // The two one-byte files in the car folder are the local files that the list should show.
        File car = new File(Environment.getExternalStorageDirectory(), "car");
        car.mkdirs();
        Files.write(new File(car, "a.mp4").toPath(), new byte[]{1});
        Files.write(new File(car, "b.mp4").toPath(), new byte[]{2});
        showMediaTab();
        // the tab's view is made anew (as after a detach) and works as before
        media.getFragmentManager().beginTransaction().detach(media).commitNow();
        media.getFragmentManager().beginTransaction().attach(media).commitNow();

        // With no tunnel open, the day picker does not open and a toast asks the user to connect.
        find(R.id.layout_selecttime).performClick();
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());

        find(R.id.btn_local_file_video).performClick();
        // Listing local files needs no tunnel, and both files appear.
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
