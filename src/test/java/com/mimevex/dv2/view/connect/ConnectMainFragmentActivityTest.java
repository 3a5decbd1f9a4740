/*
 * Drives the tabbed connect screen against the camera folder named by the w18dv.camera property.
 * Its tab buttons move the ViewPager between the link (0), file (1) and settings (2) pages. The
 * camera's connect and disconnect reports are checked on two places: the file page's camera-album
 * button and the settings page's product fields. The first test uses a camera with a card and a
 * device.json. The second starts with no camera, so the search fails, then points the property at
 * a bare folder and connects and disconnects through W18DVToolApi directly.
 */
package com.mimevex.dv2.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectMainFragmentActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tabsChoosePagesAndCameraReturnsReachLinkAndFilePages() throws Exception {
        // The producttype and softwareversion fields of device.json are what the settings page
        // shows once connected; until then it shows an empty product type and V1.0.
        TestCamera.start(tmp.getRoot(), true).deviceJson("{\"producttype\":\"X2\",\"softwareversion\":\"1.2.3\"}");
        ConnectMainFragmentActivity activity =
                Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.cnt_viewpager);
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.cnt_btn_file).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Before any connection the camera-album button on the file page is disabled.
        assertFalse(activity.findViewById(R.id.btn_file_device).isEnabled());
        activity.findViewById(R.id.cnt_btn_settings).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("", text(activity, R.id.tv_product_type));
        assertEquals("V1.0", text(activity, R.id.tv_version));

        // The link page searches; the camera's report reaches it and the file page.
        activity.findViewById(R.id.cnt_btn_link).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.btn_connect).performClick();
        // 100 ms of main-looper clock, taken in 50 ms steps with short real sleeps, lets the
        // search thread answer and its report be handled.
        TestCamera.idle(100);
        assertEquals(activity.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(FSVPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The connection started from the link page also enables the camera album on the file
        // page.
        assertTrue(activity.findViewById(R.id.btn_file_device).isEnabled());

        activity.findViewById(R.id.cnt_btn_settings).performClick();
        assertEquals("X2", text(activity, R.id.tv_product_type));
        assertEquals("1.2.3", text(activity, R.id.tv_soft_version));
    }

    @Test
    public void noCameraTimesOutAndDeviceLostDisablesCameraAlbum() {
        // startApp clears w18dv.camera, so the search has no folder to find and fails.
        TestCamera.startApp();
        ConnectMainFragmentActivity activity =
                Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup().get();
        activity.findViewById(R.id.btn_connect).performClick();
        TestCamera.idle(100);
        assertEquals(activity.getString(R.string.connect_overtime), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No DCIM folder is made here, so the album button is enabled by the connection alone and
        // disabled again by the disconnect report.
        System.setProperty("w18dv.camera", tmp.getRoot().getAbsolutePath());
        W18DVToolApi.searchDevice();
        TestCamera.idle(100);
        assertTrue(activity.findViewById(R.id.btn_file_device).isEnabled());
        W18DVToolApi.disConnectDevice();
        TestCamera.idle(100);
        assertFalse(activity.findViewById(R.id.btn_file_device).isEnabled());
    }

    private static String text(ConnectMainFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
