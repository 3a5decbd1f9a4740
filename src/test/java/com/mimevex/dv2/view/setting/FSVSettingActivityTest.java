/*
 * Drives the settings screen through Robolectric against the simulated camera. open(from) builds a
 * caller screen of the given class and lets FSVSettingActivity.enterFromActivity start the
 * settings from it. It then builds the settings activity from the intent that call started, so the
 * entry screen travels with that intent. Tests click list rows, pick values in the dialog a row
 * opens and confirm questions. They check results through ctrl's camera state, toasts, started
 * screens and whether the process was killed.
 */
package com.mimevex.dv2.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FSVSettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The camera's controls, read directly to check what the screen sent.
     */
    private final DVCtrlApi ctrl = W18DVToolApi.getDVCtrl();

    @Test
    public void listsModeAndSharedItemsSetsAValueChangesModeAndGoesBackToItsEntry() throws Exception {
        TestCamera.start(tmp.getRoot(), true);
        FSVSettingActivity act = open(FSVConnectActivity.class);
        Button title = act.findViewById(R.id.btn_title);
        // In mode 0 the title shows the normal record mode name followed by " ▼".
        assertEquals(act.getString(R.string.record_normal) + " \u25BC", title.getText().toString());
        ListView list = act.findViewById(R.id.lst_settings);
        // Mode 0 uses the record group (Record audio and Video quality), and the shared group adds
        // seven more items.
        assertEquals(2 + 7, list.getCount()); // video mode's group, then the shared group 8
        // Record audio defaults to index 1 of Off/On.
        assertEquals("On", value(list, "Record audio"));

        // a type 0 item offers its values; the choice goes to the camera and shows in the row
        shadowOf(list).clickFirstItemContainingText("Video quality");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Video quality", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView values = dialog.findViewById(R.id.lst_params);
        TestCamera.idle(100);
        // Video quality offers High, Normal and Low; Low is index 2, which the camera then stores.
        assertEquals(3, values.getCount());
        shadowOf(values).clickFirstItemContainingText("Low");
        TestCamera.idle(100);
        assertEquals(2, ctrl.getSetValue("video_quality"));
        assertEquals("Low", value(list, "Video quality"));

        // the title changes mode and the list is rebuilt for it
        title.performClick();
        // Normal photo is mode 4; the rebuilt list starts with the capture group, whose first item
        // is Photo quality.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_c_normal).performClick();
        TestCamera.idle(100);
        assertEquals(4, ctrl.getCurMode());
        assertEquals(act.getString(R.string.capture_normal) + " \u25BC", title.getText().toString());
        assertEquals("Photo quality", ((JSONObject) list.getAdapter().getItem(0)).getString("name"));

        act.findViewById(R.id.btn_back).performClick();
        // After an entry from the connect screen, the back button returns there.
        assertStarted(act, FSVConnectActivity.class);
    }

    @Test
    public void specialItemsUnsupportedValueAndWirelessOff() throws Exception {
        TestCamera cam = TestCamera.start(tmp.getRoot(), true);
        // A photo on the card, so that formatting can be seen removing it.
        File photo = cam.file("IMG_1.JPG", 1000, 1000000L);
        ctrl.changeMode(1); // slow motion records no sound
        // Light frequency is moved off its default so reset can be seen putting it back to 0.
        ctrl.setSetValue("light_freq", 1);
        FSVSettingActivity act = open(FSVConnectActivity.class);
        ListView list = act.findViewById(R.id.lst_settings);

        // In slow motion getSetValue answers -1 for audio, so the row shows no value and tapping
        // it is refused.
        assertEquals("", value(list, "Record audio"));
        shadowOf(list).clickFirstItemContainingText("Record audio");
        assertEquals(act.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());

        shadowOf(list).clickFirstItemContainingText("Set date and time");
        // Setting the date and time answers 0, which the screen shows as success.
        assertEquals(act.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());

        shadowOf(list).clickFirstItemContainingText("Format card");
        // Formatting runs only after Yes, and it empties DCIM.
        confirm(act, R.string.makesure_format);
        assertFalse(photo.exists());

        shadowOf(list).clickFirstItemContainingText("Reset settings");
        // Reset restores every default, light frequency 0 among them.
        confirm(act, R.string.makesure_reset);
        assertEquals(0, ctrl.getSetValue("light_freq"));

        // type 1 offers Off/On; Wireless Off turns the camera's Wi-Fi off: device lost finishes
        shadowOf(list).clickFirstItemContainingText("Wi-Fi");
        ListView values = ShadowDialog.getLatestDialog().findViewById(R.id.lst_params);
        TestCamera.idle(100);
        // Type 1 items offer exactly Off and On.
        assertEquals(2, values.getCount());
        shadowOf(values).clickFirstItemContainingText("Off");
        TestCamera.idle(100);
        // Off turns the camera's Wi-Fi off, which ends the connection; the screen shows
        // device_lost and finishes.
        assertFalse(W18DVToolApi.isDeviceConnected());
        assertEquals(act.getString(R.string.device_lost), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void backFromPreviewEntryBackKeyToPreviewAndExitEndsTheProcess() {
        TestCamera.start(tmp.getRoot(), true);
        // After an entry from the preview, the back button returns to the preview.
        FSVSettingActivity act = open(FSVPreviewActivity.class);
        act.findViewById(R.id.btn_back).performClick();
        assertStarted(act, FSVPreviewActivity.class);

        act = open(FSVConnectActivity.class);
        // After an entry from the connect screen, the back key still goes to the preview, unlike
        // the back button in the first test.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertStarted(act, FSVPreviewActivity.class);

        act = open(FSVConnectActivity.class);
        act.findViewById(R.id.btn_exit).performClick();
        // The exit button only asks at first; the process is killed after Yes.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        confirm(act, R.string.makesure_exit);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Connects the camera and enters the settings as the caller screen does. */
    private static FSVSettingActivity open(Class<? extends Activity> from) {
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        // The caller is fully set up, and anything it started while starting up is cleared, so the
        // next intent read is the one enterFromActivity sends.
        Activity caller = Robolectric.buildActivity(from).setup().get();
        shadowOf(caller).clearNextStartedActivities();
        FSVSettingActivity.enterFromActivity(caller, true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Entering the settings finishes the caller.
        assertTrue(caller.isFinishing());
        FSVSettingActivity act = Robolectric.buildActivity(FSVSettingActivity.class, intent).setup().get();
        TestCamera.idle(100);
        return act;
    }

    /**
     * getChildAt indexes the rows that are laid out, so the found index matches the adapter index
     * only while the list shows its first row at the top.
     */
    private static String value(ListView list, String name) {
        int i = shadowOf(list).findIndexOfItemContainingText(name);
        return ((TextView) list.getChildAt(i).findViewById(R.id.item_param)).getText().toString();
    }

    /** The latest dialog asks the question; Yes is tapped. */
    private static void confirm(Activity act, int question) {
        // Fails unless the latest dialog asks exactly the given question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(question), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        TestCamera.idle(100);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the next start.
     */
    private static void assertStarted(Activity act, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
