/*
 * Robolectric tests for the album screen FSVFileActivity. They run against a TestCamera whose
 * files live in a temporary folder, and against the phone album kept in the app's external cache
 * "media" folder. Each test builds the screen with open, which connects to the camera when one is
 * given and waits until the grid shows the expected number of files with sizes filled in. The test
 * then drives buttons and taps, and checks grid cells, the title, toasts, files on disk and the
 * next started screen. Background work is awaited with until, which advances the main looper
 * clock, or with waitReal, which sleeps in real time while the looper stands still so intermediate
 * states can be seen.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.ShadowFileImageDecoder;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class FSVFileActivityTest {
    /**
     * Gives every test a fresh root for the camera's files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cameraAlbumListsNewestFirstAndDownloadsSelected() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        // The last argument of photo and cam.file is the modified time, so the newest-first list
        // is IMG_C (3,000,000), VID_B (2,000,000), IMG_A (1,000,000).
        File imgA = photo(cam, "IMG_A.JPG", 1000000);
        cam.file("VID_B.MP4", 3072, 2000000);
        photo(cam, "IMG_C.JPG", 3000000);
        // Camera path with the explorer as previous screen, which is why back at the end leads to
        // FSVExplorerActivity.
        FSVFileActivity a = open(cam, new Intent().putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_DEVICE)
                .putExtra(FSVFileActivity.TAG_FILE_PRE, FSVFileActivity.TAG_PRE_EXPLORER), 3);
        GridView grid = a.findViewById(R.id.gv_file);
        assertEquals("IMG_C.JPG", cell(grid, 0, R.id.item_file_name));
        assertEquals("VID_B.MP4", cell(grid, 1, R.id.item_file_name));
        // Position 2 holds the oldest file, IMG_A; its size cell must match
        // GlobalParams.fileSizeLongToString of the JPEG's real length.
        assertEquals(GlobalParams.fileSizeLongToString(imgA.length()), cell(grid, 2, R.id.item_file_size));

        a.findViewById(R.id.btn_edit).performClick();
        a.findViewById(R.id.btn_select_all).performClick();
        // Edit mode plus select all counts every listed file in the title.
        assertEquals("3/3 selected", title(a));
        a.findViewById(R.id.btn_download).performClick();
        // The download finishes off the main thread, so until keeps advancing the looper until the
        // closing toast appears.
        assertTrue(until(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast())));
        // Downloads land in the external cache's "media" folder under their camera names, with the
        // same byte counts.
        File album = new File(a.getExternalCacheDir(), "media");
        assertEquals(3072, new File(album, "VID_B.MP4").length());
        assertEquals(imgA.length(), new File(album, "IMG_A.JPG").length());
        // The images table receives exactly the two JPEGs, matched by display name; the MP4 is not
        // among them.
        assertEquals(set("IMG_A.JPG", "IMG_C.JPG"), shadowOf(a.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .map(s -> s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).collect(Collectors.toSet()));
        // The video is announced by a broadcast whose data is a file URI under /sdcard/Movies.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "file:///sdcard/Movies/VID_B.MP4".equals(String.valueOf(i.getData()))));

        // The phone album reads the cache folder, which now holds the three downloads, so the grid
        // keeps three cells.
        a.findViewById(R.id.btn_file_phone).performClick();
        TestCamera.idle(1000);
        assertEquals(3, grid.getCount());
        a.findViewById(R.id.btn_back).performClick();
        assertStarted(a, FSVExplorerActivity.class);
    }

    @Test
    public void phoneAlbumSharesAndDeletesCacheFiles() throws Exception {
        TestCamera.startApp();
        FSVConnectActivity connect = Robolectric.buildActivity(FSVConnectActivity.class).setup().get();
        // The album intent is taken from the connect screen's file button, so it carries the
        // extras that screen sets for the phone album.
        connect.findViewById(R.id.btn_file).performClick();
        Intent intent = shadowOf(connect).getNextStartedActivity();
        File album = new File(connect.getExternalCacheDir(), "media");
        // The cache folder is filled before the album is built: two media files and a text file of
        // 100 zero bytes each.
        album.mkdirs();
        for (String name : new String[] {"a.JPG", "b.MP4", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                out.write(new byte[100]);
            }
        }
        // No camera; only two cells are expected because notes.txt is not listed.
        FSVFileActivity a = open(null, intent, 2);
        GridView grid = a.findViewById(R.id.gv_file);
        // Compared as sets, since the two files are written moments apart and the test does not
        // fix their order.
        assertEquals(set("a.JPG", "b.MP4"), set(cell(grid, 0, R.id.item_file_name), cell(grid, 1, R.id.item_file_name)));

        // The first share click enters selection for sharing, with download hidden; the second,
        // after select all, sends.
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.btn_download).getVisibility());
        a.findViewById(R.id.btn_select_all).performClick();
        // the MediaStore rows the files are shared through (ids 1 and 2 of either table) take their bytes
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (Uri table : Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            for (int id = 1; id <= 2; id++) {
                shadowOf(a.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(table, id), rows);
            }
        }
        a.findViewById(R.id.btn_share).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the SEND_MULTIPLE intent with
        // one stream URI per selected file.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // 200 bytes is two files of 100 bytes, so each shared file was copied whole into its
        // MediaStore row.
        assertEquals(200, rows.size());

        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestCamera.idle(3000);
        // Confirmed delete removes both listed files and leaves notes.txt, which the album never
        // showed.
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(album.list()));
        assertEquals(0, grid.getCount());
        // Back from the phone album returns to the connect screen that opened it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertStarted(a, FSVConnectActivity.class);
    }

    @Test
    public void pagesOnScrollToEnd() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        // One page plus two files: the first load fills a page and the next scroll brings the last
        // two.
        int page = GlobalParams.ALBUM_CNT_PRE_PAGE;
        for (int i = 0; i < page + 2; i++) {
            cam.file("IMG_" + i + ".JPG", 100, 1000000L * (i + 1));
        }
        // An intent without extras; open waits for the first page only.
        FSVFileActivity a = open(cam, new Intent(), page);
        GridView grid = a.findViewById(R.id.gv_file);
        scrollToEnd(grid);
        assertEquals(page + 2, grid.getCount());
        // A further scroll finds nothing new, so the "No more files" toast shows and the count
        // stays the same.
        scrollToEnd(grid);
        assertEquals("No more files", ShadowToast.getTextOfLatestToast());
        assertEquals(page + 2, grid.getCount());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Without extras, back leads to FSVPreviewActivity.
        assertStarted(a, FSVPreviewActivity.class);
    }

    @Test
    public void noCardOrEmptyCardOffersRetry() throws Exception {
        // The camera is started with false, and cam.dcim is only created further down.
        TestCamera cam = TestCamera.start(tmp.getRoot(), false);
        FSVFileActivity a = open(cam, new Intent(), 0);
        View retry = a.findViewById(R.id.btn_retry);
        // An empty result shows the retry button together with an "Empty folder" toast.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Empty folder", ShadowToast.getTextOfLatestToast());
        cam.dcim.mkdirs();
        TestCamera.idle(1500);
        // Clearing toasts ensures the next "Empty folder" comes from the retry, not from the first
        // load.
        ShadowToast.reset();
        retry.performClick();
        assertTrue(until(() -> "Empty folder".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, retry.getVisibility());
        cam.file("IMG_1.JPG", 100, 1000000);
        TestCamera.idle(1000);
        // With one file present, retry loads it and hides the button.
        retry.performClick();
        GridView grid = a.findViewById(R.id.gv_file);
        assertTrue(until(() -> grid.getCount() == 1));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void downloadFailureIsMarkedAndTheRunGoesOn() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        cam.file("VID_Y.MP4", 100, 1000000);
        // X is newer, so it sits at position 0 and its download runs before Y's at position 1.
        File x = cam.file("VID_X.MP4", 100, 2000000);
        FSVFileActivity a = open(cam, new Intent(), 2);
        GridView grid = a.findViewById(R.id.gv_file);
        a.findViewById(R.id.btn_edit).performClick();
        a.findViewById(R.id.btn_select_all).performClick();
        // Removing X after it was selected makes its download fail while Y's can still succeed.
        x.delete();
        a.findViewById(R.id.btn_download).performClick();
        // the main looper stands still, so each mark stays until the next file is started
        assertTrue(waitReal(() -> "download failed".equals(mark(grid, 0))));
        // run the main looper a task at a time until the next file is started, so the run can't end
        FSVFileGridViewAdapter adapter = (FSVFileGridViewAdapter) grid.getAdapter();
        assertTrue(waitReal(() -> {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            return "VID_Y.MP4".equals(adapter.downloadName);
        }));
        assertTrue(waitReal(() -> "downloaded".equals(mark(grid, 1))));
        // X keeps its failure mark after Y is done, so the run went on past the failure.
        assertEquals("download failed", mark(grid, 0));
        assertTrue(until(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast())));
        File album = new File(a.getExternalCacheDir(), "media");
        // Only the failed file is missing from the cache.
        assertFalse(new File(album, "VID_X.MP4").exists());
        assertTrue(new File(album, "VID_Y.MP4").exists());
    }

    @Test
    public void selectionCountInTitleThenDeleteAsksAndDeletesOneByOne() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        for (int i = 0; i < 3; i++) {
            cam.file("IMG_" + i + ".JPG", 100, 1000000L * (i + 1));
        }
        FSVFileActivity a = open(cam, new Intent(), 3);
        GridView grid = a.findViewById(R.id.gv_file);
        a.findViewById(R.id.btn_edit).performClick();
        // Edit mode shows the count over all three files before any tap.
        assertEquals("0/3 selected", title(a));
        // Newest first, positions 0 and 2 hold IMG_2 and IMG_0.
        tap(grid, 0);
        tap(grid, 2);
        assertEquals("2/3 selected", title(a));
        // the camera's refresh reloads the list while the selection stays
        W18DVToolApi.refreshFileData();
        TestCamera.idle(1200);
        // A second tap on position 2 unselects it, showing the selection survived the reload.
        tap(grid, 2);
        assertEquals("1/3 selected", title(a));
        a.findViewById(R.id.btn_select_all).performClick();
        assertEquals("3/3 selected", title(a));
        // Select all toggles: a second press clears every selection.
        a.findViewById(R.id.btn_select_all).performClick();
        assertEquals("0/3 selected", title(a));
        tap(grid, 0);
        tap(grid, 1);
        a.findViewById(R.id.btn_delete).performClick();
        // Cancelling the dialog deletes nothing, as the three files still on the camera show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        TestCamera.idle(1000);
        assertEquals(3, cam.dcim.list().length);
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Files are deleted one at a time: 50 ms in shows the first progress toast, 800 ms more
        // the second.
        TestCamera.idle(50);
        assertEquals("Deleting (1/2)", ShadowToast.getTextOfLatestToast());
        TestCamera.idle(800);
        assertEquals("Deleting (2/2)", ShadowToast.getTextOfLatestToast());
        assertTrue(until(() -> grid.getCount() == 1));
        // Positions 0 and 1 (IMG_2, IMG_1) are gone; only the unselected oldest file remains.
        assertEquals(Arrays.asList("IMG_0.JPG"), Arrays.asList(cam.dcim.list()));
        // The title returns to "Album" once the delete is done, and the next tap opens the viewer
        // at the tapped index.
        assertEquals("Album", title(a));
        TestCamera.idle(1000);
        tap(grid, 0);
        assertEquals(0, assertStarted(a, FSVShowPhotoActivity.class).getIntExtra(FSVShowPhotoActivity.TAG_INDEX, -1));
    }

    @Test
    public void cardRemovedOpensPreviewAndDeviceLostOpensConnect() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        File f = cam.file("IMG_1.JPG", 100, 1000000);
        FSVFileActivity a = open(cam, new Intent(), 1);
        // Removing the file and then cam.dcim stands for a card taken out; within 1.1 s the screen
        // leaves for the preview with a toast.
        f.delete();
        cam.dcim.delete();
        TestCamera.idle(1100);
        assertStarted(a, FSVPreviewActivity.class);
        assertEquals("Memory card removed", ShadowToast.getTextOfLatestToast());

        // Zero files are expected since the folder is gone.
        FSVFileActivity b = open(cam, new Intent(), 0);
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        assertStarted(b, FSVConnectActivity.class);
        assertEquals("Camera disconnected", ShadowToast.getTextOfLatestToast());
    }

    /** Connects to cam (when given), starts the album with intent and waits for n files with their sizes. */
    private static FSVFileActivity open(TestCamera cam, Intent intent, int n) {
        // A device search and 100 ms of looper time come before the screen is built, so it loads
        // after the search has run.
        if (cam != null) {
            W18DVToolApi.searchDevice();
            TestCamera.idle(100);
        }
        FSVFileActivity a = Robolectric.buildActivity(FSVFileActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.gv_file);
        // The last laid-out cell's size text signals that sizes are filled in; with n == 0 there
        // are no cells, so the count alone decides.
        assertTrue(until(() -> grid.getCount() == n && (n == 0
                || !cell(grid, grid.getChildCount() - 1, R.id.item_file_size).isEmpty())));
        // A further second lets pending main-thread work settle before the test acts.
        TestCamera.idle(1000);
        return a;
    }

    /** Idles the main looper in 50 ms steps until cond holds; false after ten seconds of real time. */
    private static boolean until(BooleanSupplier cond) {
        // Ten seconds of wall-clock time bound the loop, while each step moves the looper clock by
        // 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            TestCamera.idle(50);
        }
        return true;
    }

    /** Waits in real time with the main looper standing still. */
    private static boolean waitReal(BooleanSupplier cond) throws InterruptedException {
        // At most 500 sleeps of 20 ms, about ten seconds; the final check reports the state after
        // the last sleep.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    private static void scrollToEnd(GridView grid) {
        // The grid does not scroll by itself here, so the test selects the last cell and calls the
        // grid's scroll listener with SCROLL_STATE_IDLE directly, then allows 1.5 s for the next
        // page.
        grid.setSelection(grid.getCount() - 1);
        TestCamera.idle(100);
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestCamera.idle(1500);
    }

    /** A real JPEG, as the camera's photos are (MediaStore decodes them). */
    private static File photo(TestCamera cam, String name, long modified) throws IOException {
        // A 64×48 bitmap compressed at quality 90 gives a decodable JPEG; setLastModified decides
        // its place in the newest-first list.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File f = new File(cam.dcim, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(modified);
        return f;
    }

    private static Intent assertStarted(Activity a, Class<?> screen) {
        // Returns the started intent so callers can check its extras; the screen must also be
        // finishing.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static void tap(GridView grid, int i) {
        grid.performItemClick(grid.getChildAt(i), i, 0);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String cell(GridView grid, int i, int id) {
        // Reads a laid-out child, so only cells currently built by the grid can be checked.
        return ((TextView) grid.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static String mark(GridView grid, int i) {
        // Builds a fresh view from the adapter instead of reading a child, so the mark reflects
        // the adapter's state even while the main looper stands still.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_file_dl_status))
                .getText().toString();
    }
}
