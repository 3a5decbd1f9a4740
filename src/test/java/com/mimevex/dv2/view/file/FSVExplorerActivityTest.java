/*
 * Checks the explorer screen against a connected camera folder whose device.json gives a product,
 * a software version and a 3145728-byte card. The screen shows the device fields and storage at
 * once. It counts photos and videos behind a loading dialog and waits for the file list before
 * back works. The tests also cover answers that arrive while the screen is stopped, a camera with
 * no card, and the card or device going away.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.view.connect.FSVConnectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FSVExplorerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes device.json and searches once, leaving the camera connected for the screen each test
     * builds; with card false no DCIM folder exists.
     */
    private TestCamera connect(boolean card) throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), card);
        cam.deviceJson("{\"devType\":\"dv\",\"producttype\":\"X2\",\"softwareversion\":\"1.2.3\",\"cardsize\":3145728}");
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        return cam;
    }

    @Test
    public void showsDeviceAndStorageCountsFilesAndOpensCameraAlbum() throws Exception {
        TestCamera cam = connect(true);
        // 512K + 256K + 256K = 1M of files on the 3M card.
        cam.file("IMG_1.JPG", 524288, 1000);
        cam.file("IMG_2.JPG", 262144, 2000);
        cam.file("VID_1.MP4", 262144, 3000);
        // ShadowStatFs uses 4096-byte blocks: 2048 blocks total = 8M, 1024 free = 4M, 512
        // available = 2M.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2048, 1024, 512);
        FSVExplorerActivity activity = Robolectric.buildActivity(FSVExplorerActivity.class).setup().get();
        assertEquals("X2", text(activity, R.id.tv_product_type));
        assertEquals("1.2.3", text(activity, R.id.tv_soft_version));
        // The 3M card less 1M of files gives 2M, shown as available over total.
        assertEquals("2M/3M", text(activity, R.id.tv_cam_storage));
        // Local storage shows the available blocks (2M), not the free ones (4M), over the 8M
        // total.
        assertEquals("2M/8M", text(activity, R.id.tv_local_storage));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestCamera.idle(650);
        // The two IMG_ .JPG files count as photos and the VID_ .MP4 file as video.
        assertEquals("2", text(activity, R.id.tv_cnt_photo));
        assertEquals("1", text(activity, R.id.tv_cnt_video));
        // Back waits for the list to end (1 s after the counts), then leads to the connect screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestCamera.idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(FSVConnectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Even after back has started the connect screen, the video tile opens the camera album
        // with FILE_PATH_DEVICE and "explorer" as TAG_FILE_PRE.
        activity.findViewById(R.id.item_video).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSVFileActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(FSVFileActivity.FILE_PATH_DEVICE, album.getIntExtra(FSVFileActivity.TAG_FILE_PATH, -1));
        assertEquals("explorer", album.getStringExtra(FSVFileActivity.TAG_FILE_PRE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshAnsweredWhileInTheBackgroundStillEndsTheLoading() throws Exception {
        TestCamera cam = connect(true);
        cam.file("IMG_1.JPG", 1000, 1000);
        ActivityController<FSVExplorerActivity> c = Robolectric.buildActivity(FSVExplorerActivity.class).setup();
        // Stopped straight after setup, so the refresh answer arrives during 1700 ms of clock
        // while the screen is in the background.
        c.pause().stop();
        TestCamera.idle(1700);
        c.restart().start().resume();
        TestCamera.idle(100);
        // After the restart the count is in place and the dialog is gone, with only 100 ms of
        // further idling.
        assertEquals("1", text(c.get(), R.id.tv_cnt_photo));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noCardShowsEmptyStorageAndEmptyFolder() throws Exception {
        connect(false);
        FSVExplorerActivity activity = Robolectric.buildActivity(FSVExplorerActivity.class).setup().get();
        // With no DCIM folder the camera storage reads 0G/0G, although device.json gives a card
        // size.
        assertEquals("0G/0G", text(activity, R.id.tv_cam_storage));
        TestCamera.idle(600);
        assertEquals(activity.getString(R.string.empty_floder), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty folder only shows a toast; the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cardRemovedOrDeviceLostFinishes() throws Exception {
        TestCamera cam = connect(true);
        FSVExplorerActivity activity = Robolectric.buildActivity(FSVExplorerActivity.class).setup().get();
        TestCamera.idle(700);
        // DCIM holds no files here, so delete succeeds; its loss reads as the card being pulled.
        assertTrue(cam.dcim.delete());
        TestCamera.idle(1100);
        assertEquals(activity.getString(R.string.tfcard_pluginout), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(FSVExplorerActivity.class).setup().get();
        // On a fresh screen, a disconnect report ends it with device_lost and hides its loading
        // dialog.
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        assertEquals(activity.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    private static String text(FSVExplorerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
