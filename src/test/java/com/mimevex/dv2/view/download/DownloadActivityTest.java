/*
 * Checks DownloadActivity's download queue against a connected camera folder. Each test fills the
 * folder with photos and connects through W18DVToolApi. It then creates the screen with list,
 * listExt and pathAlbum extras; creating it starts the first row. The tests then start, resume and
 * show the screen and wait for the rows to settle. Rows are read through the ListView adapter, and
 * a row's state is its item_status text: the download_status label followed by one state string.
 * The cases are renaming over an existing file, cancelling, back while busy, bad names and failed
 * fetches, and the device or card going away.
 */
package com.mimevex.dv2.view.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.ShadowFileImageDecoder;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * DownloadActivity fetches the rows of its "list" extra from the camera stand-in into "pathAlbum".
 * Nothing in the app starts it; the extras are built as onCreate reads them: "list" holds the camera's
 * file entries (name, type, url), "listExt" their file infos (name, size).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class DownloadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TestCamera cam;
    private File album;

    @Test
    public void downloadsRowsInOrderRenamingOverNonEmptyFile() throws Exception {
        camera("a.jpg", "b.jpg");
        // A non-empty 5-byte a.jpg already in the album makes the first row save as a(1).jpg,
        // while the old file keeps its 5 bytes.
        Files.write(new File(album, "a.jpg").toPath(), new byte[5]);
        ActivityController<DownloadActivity> c = open(W18DVToolApi.getAllFilesOrderByTimeDESC());
        DownloadActivity act = c.get();
        assertEquals("a(1).jpg", text(act, 0, R.id.item_file_name));
        assertTrue(text(act, 1, R.id.item_status).endsWith(act.getString(R.string.download_waiting)));
        // Row 1 is b.jpg at 3000 bytes: 3000 / 1024 = 2.9297, shown to two decimals as 2.93K.
        assertEquals("2.93K", text(act, 1, R.id.item_file_size));
        // Row 0's 1000 bytes are checked against GlobalParams' own formatting rather than a
        // literal.
        assertEquals(GlobalParams.fileSizeLongToString(1000), text(act, 0, R.id.item_file_size));

        // the first row's progress and speed, while it is the current one
        assertTrue(stepUntil(() -> ((ProgressBar) row(act, 0).findViewById(R.id.item_progress)).getProgress() == 100));
        // stepUntil halts right after the task that brings progress to 100, so the status is read
        // before any later main-looper task can replace the downloading-plus-speed text.
        assertTrue(text(act, 0, R.id.item_status).matches(".*" + act.getString(R.string.downloading) + " \\d+\\.\\d+M/s"));

        // Only now is the screen started, resumed and shown; idleUntil then lets the remaining
        // rows finish.
        c.start().resume().visible();
        assertTrue(TestCamera.idleUntil(() -> status(act, 1, R.string.download_success)));
        assertTrue(status(act, 0, R.string.download_success));
        assertEquals(5, new File(album, "a.jpg").length());
        assertEquals(1000, new File(album, "a(1).jpg").length());
        assertEquals(3000, new File(album, "b.jpg").length());
        assertEquals(act.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledRowIsSkippedAndBackWaitsForLastRowToStart() throws Exception {
        // The rows end up as h.jpg (held), a.jpg, b.jpg and c.jpg, so row 2 is b.jpg and row 3 is
        // the last.
        camera("a.jpg", "b.jpg", "c.jpg");
        // a first row whose fetch is held open on loopback until the back checks are done
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes any free loopback port; the handler blocks until release is counted down,
        // then answers 404 with no body.
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        held.start();
        // h.jpg has no file in the camera folder, so open gives it size 0 in listExt.
        JSONArray list = new JSONArray().put(new JSONObject().put("name", "h.jpg")
                .put("url", "http://127.0.0.1:" + held.getAddress().getPort() + "/h.jpg"));
        JSONArray files = W18DVToolApi.getAllFilesOrderByTimeDESC();
        for (int i = 0; i < files.length(); i++) {
            list.put(files.getJSONObject(i));
        }
        try {
            ActivityController<DownloadActivity> c = open(list);
            DownloadActivity act = c.get();
            // b.jpg is cancelled before the screen is started.
            row(act, 2).findViewById(R.id.item_cancel).performClick();
            c.start().resume().visible();

            // Both the on-screen back button and the back key are tried while the held first row
            // runs; the test expects the downloading_plz_wait toast and that the screen stays put.
            act.findViewById(R.id.btn_back).performClick();
            pressBack(act);
            assertEquals(act.getString(R.string.downloading_plz_wait), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(act).getNextStartedActivity());
            assertFalse(act.isFinishing());

            // Releasing the handler lets h.jpg end on its 404, and the queue goes on to a.jpg and
            // c.jpg.
            release.countDown();
            assertTrue(TestCamera.idleUntil(() -> status(act, 3, R.string.download_success)));
            assertTrue(status(act, 2, R.string.download_cancel));
            assertFalse(new File(album, "b.jpg").exists());
            assertTrue(new File(album, "a.jpg").exists());

            // With the last row done, back now opens the phone file screen and finishes.
            pressBack(act);
            assertEquals(FSVFileActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
            assertTrue(act.isFinishing());
        } finally {
            // Counted down again, and the server stopped, even when an assertion fails, so the
            // blocked handler thread is let go.
            release.countDown();
            held.stop(0);
        }
    }

    @Test
    public void invalidNameAndFailedFetchFailTheirRowsAndTheQueueGoesOn() throws Exception {
        camera("b.jpg");
        JSONArray list = W18DVToolApi.getAllFilesOrderByTimeDESC();
        String url = list.getJSONObject(0).getString("url");
        // Row 0's name contains a slash and row 1 points at a file the camera lacks. Both rows are
        // expected to fail, while row 2, the real b.jpg from the same server, still succeeds.
        list = new JSONArray().put(new JSONObject().put("name", "x/y.jpg").put("url", url))
                .put(new JSONObject().put("name", "GONE.JPG").put("url", url.replace("b.jpg", "GONE.JPG")))
                .put(list.getJSONObject(0));
        DownloadActivity act = open(list).start().resume().visible().get();

        assertTrue(TestCamera.idleUntil(() -> status(act, 2, R.string.download_success)));
        assertTrue(status(act, 0, R.string.download_fail));
        assertTrue(status(act, 1, R.string.download_fail));
        // The failed fetch leaves no GONE.JPG in the album.
        assertFalse(new File(album, "GONE.JPG").exists());
        assertEquals(act.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceLostOpensConnectAndCardRemovedOpensPreview() throws Exception {
        camera("a.jpg");
        // setup runs create, start, resume and visible, so this screen is live when the camera
        // drops.
        ActivityController<DownloadActivity> c = open(W18DVToolApi.getAllFilesOrderByTimeDESC()).setup();
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        assertTrue(ShadowToast.showedToast(c.get().getString(R.string.device_lost)));
        // assertStarted also destroys the first screen before the second is built.
        assertStarted(c, FSVConnectActivity.class);

        // Reconnects to the same folder so a second screen can be opened.
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        c = open(W18DVToolApi.getAllFilesOrderByTimeDESC()).setup();
        // The photo goes first because File.delete removes a folder only when it is empty; losing
        // DCIM is how the card is taken out.
        new File(cam.dcim, "a.jpg").delete();
        cam.dcim.delete();
        // More than a second of clock passes before the card-out toast is expected.
        TestCamera.idle(1100);
        assertTrue(ShadowToast.showedToast(c.get().getString(R.string.tfcard_pluginout)));
        assertStarted(c, FSVPreviewActivity.class);
    }

    /** A connected camera holding the named photos (1000, 3000, 5000 bytes...), the first the newest. */
    private void camera(String... names) throws Exception {
        // Sizes of 1000·(2i+1) give 1000, 3000 and 5000 bytes. Modified times step back 60 s from
        // 1000000000000 ms, so the first name is the newest and getAllFilesOrderByTimeDESC lists
        // the names in the order given.
        cam = TestCamera.start(tmp.newFolder("cam"), true);
        for (int i = 0; i < names.length; i++) {
            File file = new File(cam.dcim, names[i]);
            jpeg(file, 1000 * (2 * i + 1));
            file.setLastModified(1000000000000L - i * 60000L);
        }
        album = tmp.newFolder("album");
        // The search plus 100 ms of idling leaves the camera connected before any screen is built.
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
    }

    /** Creates the screen with the extras onCreate reads; its first download is under way. */
    private ActivityController<DownloadActivity> open(JSONArray list) throws Exception {
        JSONArray ext = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String name = list.getJSONObject(i).getString("name");
            // listExt sizes are read from the camera folder; a name with no file there, such as
            // h.jpg or x/y.jpg, gets File.length's 0.
            ext.put(new JSONObject().put("name", name).put("size", new File(cam.dcim, name).length()));
        }
        Intent intent = new Intent().putExtra("list", list.toString()).putExtra("listExt", ext.toString())
                .putExtra("pathAlbum", album.getAbsolutePath());
        // Only create runs here; callers decide when to start, resume and show the screen.
        return Robolectric.buildActivity(DownloadActivity.class, intent).create();
    }

    private static void assertStarted(ActivityController<DownloadActivity> c, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // The screen is torn down so the next screen built in the same test is the only live one.
        c.pause().stop().destroy();
    }

    /** Row i as the list's adapter draws it now. */
    /** The back key pressed and released, as a device sends it. */
    private static void pressBack(DownloadActivity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static View row(DownloadActivity act, int i) {
        ListView list = act.findViewById(R.id.lst_download);
        // getView with a null convertView inflates a fresh row from the adapter's current data, so
        // each read sees the latest state.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(DownloadActivity act, int i, int id) {
        return ((TextView) row(act, i).findViewById(id)).getText().toString();
    }

    private static boolean status(DownloadActivity act, int i, int state) {
        return text(act, i, R.id.item_status).equals(act.getString(R.string.download_status) + act.getString(state));
    }

    /** Runs the main looper's tasks one at a time until cond holds (false after ten seconds). */
    private static boolean stepUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // runOneTask runs a single posted task; when the looper is idle, other threads get 10
            // ms to post more work.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
        return true;
    }

    /** A small real JPEG (the phone enters downloaded photos in MediaStore), padded to the size. */
    private static void jpeg(File file, int bytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 RGB image encoded by ImageIO, then zero bytes appended to reach the size. bytes
        // must be at least the encoded length, or the padding array's size goes negative.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.write(new byte[bytes - out.size()]);
        Files.write(file.toPath(), out.toByteArray());
    }
}
