/*
 * Robolectric tests for the photo viewer FSVShowPhotoActivity, reached the way a user does.
 * tapInAlbum builds the album for the camera or phone path, taps a cell and returns the intent the
 * album started, and open builds the viewer from that intent. Tests page between files, open the
 * video player for result, toggle the selection kept in FSVShowPhotoActivity.gListFileSelected,
 * and delete on camera or phone. They also check where the viewer goes on back, on a player
 * result, on a card change and on a lost camera.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FSVShowPhotoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pagesFromTappedCameraFilePlaysVideoAndDeletesOnCamera() throws Exception {
        TestCamera cam = TestCamera.start(tmp.newFolder("cam"), true);
        // IMG_1 is older than VID_2, so the album lists VID_2 at 0 and the tap at 1 opens IMG_1.
        cam.file("IMG_1.JPG", 1000, 1000);
        File video = cam.file("VID_2.MP4", 1000, 2000);
        W18DVToolApi.searchDevice();
        FSVShowPhotoActivity a = open(tapInAlbum(FSVFileActivity.FILE_PATH_DEVICE, 1)).get();
        assertEquals("IMG_1.JPG", name(a));

        ViewPager pager = a.findViewById(R.id.hackview);
        // Paging back to item 0 shows VID_2, the newest file.
        pager.setCurrentItem(0);
        assertEquals("VID_2.MP4", name(a));
        TestCamera.idle(100);
        // Pages are found by the file name set as their tag.
        pager.findViewWithTag("VID_2.MP4").findViewById(R.id.video_tag).performClick();
        ShadowActivity.IntentForResult play = shadowOf(a).getNextStartedActivityForResult();
        // The player is started for result with request code 45057, given the camera URL of the
        // newest file.
        assertEquals(45057, play.requestCode);
        assertEquals(FSVPlayVideoActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(W18DVToolApi.getAllFilesOrderByTimeDESC().getJSONObject(0).getString("url"),
                play.intent.getStringExtra("video_path"));
        assertEquals("VID_2.MP4", play.intent.getStringExtra("video_name"));

        confirmDelete(a);
        assertFalse(video.exists());
        // Only the shown video is deleted; the photo stays on the camera.
        assertTrue(new File(cam.dcim, "IMG_1.JPG").exists());
        // After a delete the viewer returns to the camera album, with the explorer as its previous
        // screen.
        assertAlbum(a, FSVFileActivity.FILE_PATH_DEVICE, FSVFileActivity.TAG_PRE_EXPLORER);
    }

    @Test
    public void phoneVideoPlaysItsSecondFileTogglesSelectionAndDeletesOnPhone() throws Exception {
        TestCamera.startApp();
        File album = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media");
        album.mkdirs();
        File video = new File(album, "B.mp4");
        // B.sec sits next to B.mp4 in the cache folder; the tap at 0 opens B.mp4.
        File sec = new File(album, "B.sec");
        assertTrue(video.createNewFile() && sec.createNewFile());
        FSVShowPhotoActivity a = open(tapInAlbum(FSVFileActivity.FILE_PATH_PHONE, 0)).get();
        assertEquals("B.mp4", name(a));

        ((ViewPager) a.findViewById(R.id.hackview)).findViewWithTag("B.mp4").findViewById(R.id.video_tag).performClick();
        // The player receives the path of B.sec, not of B.mp4.
        assertEquals(sec.getPath(), shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("video_path"));

        ImageView select = a.findViewById(R.id.select_img);
        a.findViewById(R.id.cancel).performClick();
        // The cancel button adds the shown file to gListFileSelected by name; a second press
        // empties it again.
        assertEquals("B.mp4", FSVShowPhotoActivity.gListFileSelected.get(0).getString("name"));
        assertEquals(R.drawable.fsv_file_file_item_selected, shadowOf(select.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.cancel).performClick();
        assertTrue(FSVShowPhotoActivity.gListFileSelected.isEmpty());
        assertEquals(R.drawable.fsv_file_file_item_not_selected, shadowOf(select.getDrawable()).getCreatedFromResId());

        confirmDelete(a);
        assertFalse(video.exists());
        // The phone album is reopened without a previous-screen extra.
        assertAlbum(a, FSVFileActivity.FILE_PATH_PHONE, null);
    }

    @Test
    public void backPlayerResultCardChangeAndDeviceLost() throws Exception {
        TestCamera cam = TestCamera.start(tmp.newFolder("cam"), true);
        cam.file("VID_1.MP4", 1000, 1000);
        W18DVToolApi.searchDevice();
        // One tap intent serves four fresh viewers; each is paused and stopped before the next is
        // built.
        Intent tap = tapInAlbum(FSVFileActivity.FILE_PATH_DEVICE, 0);

        ActivityController<FSVShowPhotoActivity> c = open(tap);
        // Back returns to the camera album.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertAlbum(c.get(), FSVFileActivity.FILE_PATH_DEVICE, FSVFileActivity.TAG_PRE_EXPLORER);
        c.pause().stop();

        c = open(tap);
        ((ViewPager) c.get().findViewById(R.id.hackview)).findViewWithTag("VID_1.MP4").findViewById(R.id.video_tag).performClick();
        // A player result of 45058 finishes the viewer without starting another screen.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), 45058, null);
        assertTrue(c.get().isFinishing());
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop();

        c = open(tap);
        new File(cam.dcim, "VID_1.MP4").delete();
        cam.dcim.delete();
        // Removing the file and cam.dcim brings the card toast and a return to the album.
        TestCamera.idle(1100);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tfcard_pluginout),
                ShadowToast.getTextOfLatestToast());
        assertAlbum(c.get(), FSVFileActivity.FILE_PATH_DEVICE, FSVFileActivity.TAG_PRE_EXPLORER);
        c.pause().stop();

        c = open(tap);
        W18DVToolApi.disConnectDevice();
        // Disconnecting sends the viewer to the connect screen.
        TestCamera.idle(100);
        assertEquals(FSVConnectActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    /**
     * Opens the album as its callers do (the camera's from the explorer, the phone's from the connect
     * screen), taps the item at position and returns the viewer's intent it starts.
     */
    private static Intent tapInAlbum(int path, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FSVFileActivity.class)
                .putExtra(FSVFileActivity.TAG_FILE_PATH, path);
        // Only the camera path gets TAG_PRE_EXPLORER, matching how each album is opened by its
        // caller.
        if (path == FSVFileActivity.FILE_PATH_DEVICE) {
            intent.putExtra(FSVFileActivity.TAG_FILE_PRE, FSVFileActivity.TAG_PRE_EXPLORER);
        }
        FSVFileActivity album = Robolectric.buildActivity(FSVFileActivity.class, intent).setup().get();
        // 1.5 s lets the album load its list before the tap.
        TestCamera.idle(1500);
        ((GridView) album.findViewById(R.id.gv_file)).performItemClick(null, position, position);
        // The tap passes no view and uses the position as the id; the viewer intent is the next
        // activity the album started.
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(FSVShowPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    private static ActivityController<FSVShowPhotoActivity> open(Intent intent) {
        ActivityController<FSVShowPhotoActivity> c = Robolectric.buildActivity(FSVShowPhotoActivity.class, intent).setup();
        // 100 ms lets the viewer run its first posted work before the test reads it.
        TestCamera.idle(100);
        return c;
    }

    private static String name(FSVShowPhotoActivity a) {
        return ((TextView) a.findViewById(R.id.photoname)).getText().toString();
    }

    private static void confirmDelete(FSVShowPhotoActivity a) {
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // 1.6 s of looper time covers the delete and the move to the next screen.
        TestCamera.idle(1600);
    }

    private static void assertAlbum(FSVShowPhotoActivity a, int path, String pre) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FSVFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getIntExtra(FSVFileActivity.TAG_FILE_PATH, -1));
        assertEquals(pre, next.getStringExtra(FSVFileActivity.TAG_FILE_PRE));
        assertTrue(a.isFinishing());
    }
}
