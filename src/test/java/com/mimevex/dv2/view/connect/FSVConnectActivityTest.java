/*
 * Exercises the start screen's buttons against the camera folder named by w18dv.camera. Connect,
 * Settings and Explorer each search for the camera first and open their screen only once it
 * answers. The album button opens phone files at once, and back ends the process. Connect also
 * shows a progress dialog, empties ImageLoader's disk cache and finishes the screen. With no
 * camera the attempt ends with one overtime toast: either on the search's failure report or, when
 * the screen is stopped, after 15 s.
 */
package com.mimevex.dv2.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.view.file.FSVExplorerActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.view.setting.FSVSettingActivity;
import com.lanterel.api.W18DVToolApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FSVConnectActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void connectFindsCameraClearsCachesAndOpensPreview() throws Exception {
        TestCamera.start(tmp.getRoot(), true);
        FSVConnectActivity activity = Robolectric.buildActivity(FSVConnectActivity.class).setup().get();
        assertEquals("DV2 V1.0", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // A file planted in ImageLoader's disk-cache folder; its absence after connecting shows
        // the cache was cleared.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        activity.findViewById(R.id.btn_connect).performClick();
        // The dialog is up as soon as the tap returns, before the search has answered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestCamera.idle(100);

        assertTrue(W18DVToolApi.isDeviceConnected());
        assertEquals(activity.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cached.exists());
        assertEquals(FSVPreviewActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAndExplorerConnectFirst() {
        TestCamera.start(tmp.getRoot(), true);
        FSVConnectActivity activity = Robolectric.buildActivity(FSVConnectActivity.class).setup().get();
        activity.findViewById(R.id.btn_set).performClick();
        // Settings is not opened on the tap itself; it waits until the camera is connected.
        assertNull(next(activity));
        TestCamera.idle(100);
        assertTrue(W18DVToolApi.isDeviceConnected());
        assertEquals(FSVSettingActivity.class.getName(), next(activity).getComponent().getClassName());

        // Disconnects and builds a fresh screen, so Explorer also has to search before it opens.
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        activity = Robolectric.buildActivity(FSVConnectActivity.class).setup().get();
        activity.findViewById(R.id.btn_explorer).performClick();
        TestCamera.idle(100);
        assertTrue(W18DVToolApi.isDeviceConnected());
        assertEquals(FSVExplorerActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCameraTimesOutOnFailureOrAfterFifteenSeconds() {
        TestCamera.startApp();
        ActivityController<FSVConnectActivity> controller =
                Robolectric.buildActivity(FSVConnectActivity.class).setup();
        FSVConnectActivity activity = controller.get();
        String overtime = activity.getString(R.string.connect_overtime);

        // The search's failure broadcast ends the attempt; its 15 s timeout is dropped.
        activity.findViewById(R.id.btn_connect).performClick();
        TestCamera.idle(100);
        assertEquals(overtime, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Another 15 s of clock with still one toast shows the timeout was dropped when the
        // failure report arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(next(activity));

        // No answer reaches the stopped screen: the timeout alone ends the attempt, at 15 s.
        controller.pause().stop();
        activity.findViewById(R.id.btn_connect).performClick();
        // idleFor advances only the main looper's clock, to 100 ms short of 15 s; the count
        // staying at 1 shows the timeout has not fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertEquals(1, ShadowToast.shownToastCount());
        // The last 100 ms crosses 15 s and the timeout shows the second toast; shownToastCount
        // counts across the whole test, hence 2.
        TestCamera.idle(100);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(overtime, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(activity));
    }

    @Test
    public void albumOpensPhoneFilesAndBackEndsProcess() {
        TestCamera.startApp();
        FSVConnectActivity activity = Robolectric.buildActivity(FSVConnectActivity.class).setup().get();
        activity.findViewById(R.id.btn_file).performClick();
        Intent album = next(activity);
        assertEquals(FSVFileActivity.class.getName(), album.getComponent().getClassName());
        // The album opens in phone mode, FILE_PATH_PHONE under TAG_FILE_PATH; the -1 default would
        // fail the check if the extra were absent.
        assertEquals(FSVFileActivity.FILE_PATH_PHONE, album.getIntExtra(FSVFileActivity.TAG_FILE_PATH, -1));
        assertTrue(activity.isFinishing());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.findViewById(R.id.btn_back).performClick();
        // Back on this screen kills the app's own process, which ShadowProcess records for myPid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
