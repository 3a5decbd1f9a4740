/*
 * Drives the preview screen through Robolectric against a simulated camera kept in a temporary
 * folder, whose DCIM folder acts as the card. Each test starts TestCamera first and then calls
 * open(), which searches for the device before it builds the activity, so the screen always begins
 * with a connected camera. Clicks go to the real views. TestCamera.idle or the main looper shadow
 * moves time forward, so tick-driven status changes, toasts and started activities can be
 * asserted. The shared controller field lets a test rotate, pause or stop the activity that open()
 * built last.
 */
package com.mimevex.dv2.view.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.setting.FSVSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FSVPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each open() call; configuration changes and lifecycle steps in the tests act on the
     * activity it built most recently.
     */
    private ActivityController<FSVPreviewActivity> controller;

    @Test
    public void showsCameraStatusThenRecordsWithTimerAndStops() throws Exception {
        // The card size 4294967296 is 4 × 1024³ bytes, which the storage label is expected to show
        // as 4G. Battery 50 is read through reqBatteryInfo and is expected in the label as "50%".
        TestCamera.start(tmp.getRoot(), true).deviceJson("{\"battery\":50,\"cardsize\":4294967296}");
        FSVPreviewActivity a = open();

        ViewGroup video = a.findViewById(R.id.previewbg);
        assertEquals(1, video.getChildCount());
        // The one child of the portrait container is the video view, sized to a 16:9 frame of the
        // portrait width while a record mode is active.
        assertEquals(GlobalParams.WIDTH_PORTRAIT * 9 / 16, video.getChildAt(0).getLayoutParams().height);
        assertEquals("Video ▼", text(a, R.id.btn_mode));
        // Mode 0's default resolution index is 3, the fourth entry of the normal video list, hence
        // "1080P 30fps".
        assertEquals("1080P 30fps", text(a, R.id.btn_set_resolution));
        assertEquals("4G/4G", text(a, R.id.storage));
        assertEquals("50%", text(a, R.id.tv_battery));
        // The interval button is hidden because mode 0 has no interval.
        assertEquals(View.GONE, a.findViewById(R.id.btn_settime).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_rec_icon).getVisibility());

        // launch() succeeds here because a card is present and its free space is above the 1 MB
        // minimum; the recording time restarts at 0.
        a.findViewById(R.id.btn_start).performClick();
        assertTrue(W18DVToolApi.getDVCtrl().isRecording());
        // Each simulated second adds one to getRecordingTime, so two seconds give "00:02" and one
        // more gives "00:03". The record icon's drawable differs between the two readings: red at
        // 2 s, normal at 3 s.
        TestCamera.idle(2000);
        assertEquals("00:02", text(a, R.id.tv_count_time));
        View icon = a.findViewById(R.id.iv_rec_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.fsv_prev_rec_red, shadowOf(icon.getBackground()).getCreatedFromResId());
        TestCamera.idle(1000);
        assertEquals("00:03", text(a, R.id.tv_count_time));
        assertEquals(R.drawable.fsv_prev_rec_normal, shadowOf(icon.getBackground()).getCreatedFromResId());

        // A second press calls abort, which ends a recording at once; the timer label is then
        // cleared and the icon hidden.
        a.findViewById(R.id.btn_start).performClick();
        TestCamera.idle(100);
        assertFalse(W18DVToolApi.getDVCtrl().isRecording());
        assertEquals("", text(a, R.id.tv_count_time));
        assertEquals(View.GONE, icon.getVisibility());

        // Only the started intent is checked here, not whether the preview finishes.
        a.findViewById(R.id.btn_goset).performClick();
        assertEquals(FSVSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modeIntervalAndResolutionDialogsThenCaptureAndOrientation() throws Exception {
        // The handle is kept so the DCIM folder can be listed after the capture.
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        FSVPreviewActivity a = open();

        // Auto capture is mode 5, and its interval index starts at 0, so the interval button reads
        // "3s".
        a.findViewById(R.id.btn_set_capturemode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_c_auto).performClick();
        TestCamera.idle(2100);
        assertEquals("Auto photo ▼", text(a, R.id.btn_mode));
        ViewGroup video = a.findViewById(R.id.previewbg);
        // Photo modes use a 4:3 frame of the portrait width instead of 16:9.
        assertEquals(GlobalParams.WIDTH_PORTRAIT * 3 / 4, video.getLayoutParams().height);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_settime).getVisibility());
        assertEquals("3s", text(a, R.id.btn_settime));

        a.findViewById(R.id.btn_settime).performClick();
        // Index 2 of the auto interval list {"3s", "5s", "10s", "30s"} is "10s".
        pickInLatestDialog(2);
        assertEquals("10s", text(a, R.id.btn_settime));
        a.findViewById(R.id.btn_set_resolution).performClick();
        // Index 1 of the photo resolutions {"12M", "8M", "5M"} is "8M".
        pickInLatestDialog(1);
        assertEquals("8M", text(a, R.id.btn_set_resolution));

        a.findViewById(R.id.btn_mode).performClick();
        // Normal photo is mode 4, which has no interval, so the interval button goes away.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_c_normal).performClick();
        TestCamera.idle(100);
        assertEquals("Photo ▼", text(a, R.id.btn_mode));
        assertEquals(View.GONE, a.findViewById(R.id.btn_settime).getVisibility());

        // a single shot cannot be stopped: the second press is refused as busy
        a.findViewById(R.id.btn_start).performClick();
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(a.getString(R.string.device_busy), ShadowToast.getTextOfLatestToast());
        // On the next tick a mode 4 capture takes one shot and stops, so exactly one file lands in
        // DCIM and its name ends in .JPG.
        TestCamera.idle(1500);
        String[] shots = cam.dcim.list();
        assertEquals(1, shots.length);
        assertTrue(shots[0].endsWith(".JPG"));

        // The qualifiers switch to landscape and the controller delivers the new configuration;
        // the landscape layout then shows instead of the portrait one.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(a.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgLanscape).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bgPortrait).getVisibility());
        TestCamera.idle(2100);
        // After the wait, the video view has moved from the portrait container to the landscape
        // one, leaving the portrait container empty.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.previewbg_lanscape)).getChildCount());
        assertEquals(0, video.getChildCount());
    }

    @Test
    public void cardRefusalsCardChangesAndFiles() throws Exception {
        // A 1000-byte card is below launch()'s 1 MB minimum, so starting is refused with -14,
        // which the screen shows as the storage toast.
        TestCamera cam = TestCamera.start(tmp.getRoot(), true).deviceJson("{\"cardsize\":1000}");
        FSVPreviewActivity a = open();
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(a.getString(R.string.storage_not_enough), ShadowToast.getTextOfLatestToast());
        String storage = text(a, R.id.storage);
        // Only the total comes from device.json, so just the "/1000B" end is compared. The whole
        // label is kept for comparison after the card returns.
        assertTrue(storage.endsWith("/1000B"));

        // The card is the DCIM folder, so renaming it away removes the card and renaming it back
        // reinserts it.
        File away = new File(cam.root, "away");
        assertTrue(cam.dcim.renameTo(away));
        TestCamera.idle(1100);
        assertEquals(a.getString(R.string.tfcard_pluginout), ShadowToast.getTextOfLatestToast());
        // With no card, both sizes read as 0G.
        assertEquals("0G/0G", text(a, R.id.storage));
        ShadowToast.reset();
        // Toasts are reset before each check so a stale toast cannot satisfy the assertion.
        // launch() without a card returns -13, which is shown as the no-card toast.
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(a.getString(R.string.tfcard_notexist), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The files button is refused with the same toast and starts nothing.
        a.findViewById(R.id.btn_gofile).performClick();
        assertEquals(a.getString(R.string.tfcard_notexist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        assertTrue(away.renameTo(cam.dcim));
        TestCamera.idle(1100);
        assertEquals(a.getString(R.string.tfcard_pluginin), ShadowToast.getTextOfLatestToast());
        // With the card back, the storage label shows what it showed before removal.
        assertEquals(storage, text(a, R.id.storage));
        a.findViewById(R.id.btn_gofile).performClick();
        assertStarted(a, FSVFileActivity.class);
    }

    @Test
    public void backTwiceDeviceLostAndBackgroundLeaveThePreview() throws Exception {
        TestCamera.start(tmp.getRoot(), true);
        FSVPreviewActivity a = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.press_twice_exit), ShadowToast.getTextOfLatestToast());
        // Waiting 3.1 s lets the first press lapse, so the next press counts as a first one again
        // and starts nothing. The third press follows at once and leaves for the connect screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(a, FSVConnectActivity.class);

        // Each open() searches again and builds a fresh activity, so every later part starts
        // connected.
        a = open();
        // Losing the connection while the preview is open shows device_lost and returns to the
        // connect screen.
        W18DVToolApi.disConnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
        assertStarted(a, FSVConnectActivity.class);

        a = open();
        // In the background the connection still holds at 29.9 s and is gone at 30.1 s, so the
        // screen drops it about 30 s after stopping.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29900));
        assertTrue(W18DVToolApi.isDeviceConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(W18DVToolApi.isDeviceConnected());
        ShadowToast.reset();
        // Returning to the foreground finds no device, so the screen shows device_lost and
        // finishes.
        controller.start().resume();
        assertEquals(a.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Connects to the camera and opens the preview as the connect screen does; the stream starts 1 s later. */
    private FSVPreviewActivity open() {
        // The search and a short idle connect the camera before the activity is built, so the
        // activity starts with a connected camera.
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        // setup() runs create, start and resume; the 1.2 s idle afterwards covers the stream's 1 s
        // start delay.
        controller = Robolectric.buildActivity(FSVPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FSVPreviewActivity.class)).setup();
        TestCamera.idle(1200);
        return controller.get();
    }

    /**
     * Reads the shown text of the view with that id, which must be a TextView, or the cast fails.
     */
    private static String text(FSVPreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Lays out the rows of the latest dialog's value list, then clicks the row at index, passing
     * index as both position and row id. Then it lets 100 ms pass so the camera can report the
     * change.
     */
    private static void pickInLatestDialog(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lst_params);
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        TestCamera.idle(100);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the next start; it
     * also checks that this screen finishes.
     */
    private static void assertStarted(FSVPreviewActivity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
