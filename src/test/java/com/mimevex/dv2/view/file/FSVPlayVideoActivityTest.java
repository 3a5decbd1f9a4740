/*
 * Robolectric tests for the video player FSVPlayVideoActivity, fed a file of silent MP3 frames
 * from mp3, either by phone path or by a TestCamera URL. The file lasts 5 s and no renderer takes
 * its track, so playback advances with the looper clock. until idles that clock in 50 ms steps so
 * the time labels and seek bar can be watched. Tests cover pause and resume, seeking, the end of
 * playback, the controller toggle, deletion on phone or camera, the select toggle's result, and
 * the result codes set when the card or camera goes away.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FSVPlayVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsPhoneFilePausesSeeksEndsThenDeletesAndGoesBack() throws Exception {
        TestCamera.startApp();
        File video = mp3(tmp.newFile("V.MP4"));
        // open passes the path and name with both select flags false.
        FSVPlayVideoActivity a = open(video.getPath(), "V.MP4");
        SeekBar bar = a.findViewById(R.id.seekbar);
        assertEquals("V.MP4", text(a, R.id.videoname));
        assertTrue(until(() -> "00:05".equals(text(a, R.id.time_total))));
        // The seek bar counts tenths of a second: 50 for the 5 s file.
        assertEquals(50, bar.getMax());
        assertTrue(until(() -> "00:01".equals(text(a, R.id.time_current))));

        // The first click pauses, so 1.5 s later the time still reads 00:01; the second click
        // resumes and it moves on to 00:02.
        a.findViewById(R.id.playback).performClick();
        TestCamera.idle(1500);
        assertEquals("00:01", text(a, R.id.time_current));
        a.findViewById(R.id.playback).performClick();
        TestCamera.idle(100);
        assertEquals("00:01", text(a, R.id.time_current));
        assertTrue(until(() -> "00:02".equals(text(a, R.id.time_current))));

        // a drag to 4.5 s lands 2 s before the end
        a.onStartTrackingTouch(bar);
        bar.setProgress(45);
        a.onStopTrackingTouch(bar);
        // Progress 45 is 4.5 s; the bar settles at 30, which is 3.0 s.
        assertEquals(30, bar.getProgress());
        TestCamera.idle(300);
        assertEquals("00:03", text(a, R.id.time_current));
        assertTrue(bar.isEnabled());
        // At the end the bar is disabled and reset to 0, with 00:00 shown.
        assertTrue(until(() -> !bar.isEnabled() && bar.getProgress() == 0));
        assertEquals("00:00", text(a, R.id.time_current));
        // the ended player is released, not only dropped
        assertEquals(Player.STATE_IDLE, ((PlayerView) a.findViewById(R.id.video_view)).getPlayer().getPlaybackState());

        View controller = a.findViewById(R.id.controller);
        // Each touch on the video view toggles the controller: the first hides it, the second
        // shows it again.
        a.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, controller.getVisibility());
        a.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, controller.getVisibility());

        // Deleting a phone file removes it and returns to the album on the phone path.
        confirmDelete(a);
        assertFalse(video.exists());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FSVFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FSVFileActivity.FILE_PATH_PHONE, next.getIntExtra(FSVFileActivity.TAG_FILE_PATH, -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void playsCameraUrlThenDeletesOnCameraAndFinishes() throws Exception {
        TestCamera cam = TestCamera.start(tmp.newFolder("cam"), true);
        File video = mp3(cam.file("V.MP4", 0, 1000));
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        String url = W18DVToolApi.getAllFilesOrderByTimeDESC().getJSONObject(0).getString("url");
        // The camera serves its files over HTTP on the loopback address.
        assertTrue(url.startsWith("http://127.0.0.1:"));
        FSVPlayVideoActivity a = open(url, "V.MP4");
        assertTrue(until(() -> "00:05".equals(text(a, R.id.time_total))));
        assertTrue(until(() -> "00:01".equals(text(a, R.id.time_current))));

        confirmDelete(a);
        assertFalse(video.exists());
        assertTrue(a.isFinishing());
        // Deleting a camera file finishes the player without starting the album.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cardRemovedFinishesWith45059DeviceLostWith45058() throws Exception {
        TestCamera cam = TestCamera.start(tmp.newFolder("cam"), true);
        mp3(cam.file("V.MP4", 0, 1000));
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        String url = W18DVToolApi.getAllFilesOrderByTimeDESC().getJSONObject(0).getString("url");

        FSVPlayVideoActivity a = open(url, "V.MP4");
        // Removing the file and then cam.dcim stands for a card taken out.
        new File(cam.dcim, "V.MP4").delete();
        cam.dcim.delete();
        TestCamera.idle(1100);
        assertTrue(a.isFinishing());
        assertEquals(45059, shadowOf(a).getResultCode());

        FSVPlayVideoActivity b = open(url, "V.MP4");
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        assertTrue(b.isFinishing());
        assertEquals(45058, shadowOf(b).getResultCode());
    }

    @Test
    public void selectToggleShowsItsStateAndReturnsIt() throws Exception {
        TestCamera.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FSVPlayVideoActivity.class)
                .putExtra("video_path", mp3(tmp.newFile("V.MP4")).getPath()).putExtra("video_showselect", true)
                .putExtra("video_isselect", false).putExtra("video_name", "V.MP4");
        FSVPlayVideoActivity a = Robolectric.buildActivity(FSVPlayVideoActivity.class, intent).setup().get();
        ImageView select = a.findViewById(R.id.select_img);
        assertEquals(R.drawable.fsv_file_file_item_not_selected, shadowOf(select.getDrawable()).getCreatedFromResId());
        // The cancel button toggles selection: the icon turns to selected and the result carries
        // video_isselect true.
        a.findViewById(R.id.cancel).performClick();
        assertEquals(R.drawable.fsv_file_file_item_selected, shadowOf(select.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("video_isselect", false));
    }

    @Test
    public void leavingBeforeThePlayerIsBuiltBuildsNone() throws Exception {
        TestCamera.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FSVPlayVideoActivity.class)
                .putExtra("video_path", mp3(tmp.newFile("V.MP4")).getPath()).putExtra("video_name", "V.MP4");
        ActivityController<FSVPlayVideoActivity> c = Robolectric.buildActivity(FSVPlayVideoActivity.class, intent).setup();
        // Back is pressed right after setup, and the activity is torn down at once.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.pause().stop().destroy();
        TestCamera.idle(2000);
        // After 2 s of looper time, no player has been attached to the view.
        assertNull(((PlayerView) c.get().findViewById(R.id.video_view)).getPlayer());
    }

    /**
     * 5 s of MP3 frames (128 kbit/s, 44.1 kHz, silent): ExoPlayer sniffs the content whatever the name and
     * finds no decoder here, so no renderer takes the track and playback runs on the looper's clock.
     */
    private static File mp3(File file) throws IOException {
        // 192 slots of 417 bytes each (80,064 zero bytes) get a frame header at the start of each
        // slot; 192 frames of 1,152 samples at 44.1 kHz make about 5.0 s.
        ByteBuffer b = ByteBuffer.allocate(192 * 417);
        for (int i = 0; i < 192; i++) {
            b.position(i * 417);
            b.putInt(0xFFFB90C0);
        }
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static FSVPlayVideoActivity open(String path, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FSVPlayVideoActivity.class)
                .putExtra("video_path", path).putExtra("video_showselect", false)
                .putExtra("video_isselect", false).putExtra("video_name", name);
        return Robolectric.buildActivity(FSVPlayVideoActivity.class, intent).setup().get();
    }

    private static void confirmDelete(Activity a) {
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestCamera.idle(1600);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper's clock in small steps until the condition holds (at most 50 s of it). */
    private static boolean until(BooleanSupplier condition) {
        // Up to 1000 steps of 50 ms with no wall-clock bound, then one final check.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            TestCamera.idle(50);
        }
        return condition.getAsBoolean();
    }
}
