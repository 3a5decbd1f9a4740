/*
 * Robolectric tests of the splash screen. After setup, MainActivity must have stored the portrait
 * width and the album grid sizes in GlobalParams. A delay of about three seconds on the main
 * looper must then open FSVConnectActivity and finish the splash. Pressing Back and destroying the
 * activity before the delay runs out must start nothing.
 */
package com.mimevex.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.connect.FSVConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void storesScreenMetricsThenOpensConnectScreenAfterThreeSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, GlobalParams.WIDTH_PORTRAIT);
        assertEquals(width / GlobalParams.ALBUM_CNT_PER_LINE, GlobalParams.ALBUM_ITEM_WIDTH);
        // Integer division drops any partial row: a height of 800 with an item width of 120 gives
        // 6 rows × 4 = 24 items per page.
        assertEquals((GlobalParams.HEIGHT_PORTRAIT / GlobalParams.ALBUM_ITEM_WIDTH) * GlobalParams.ALBUM_CNT_PER_LINE,
                GlobalParams.ALBUM_CNT_PRE_PAGE);

        // The looper is run 2900 ms and then 200 ms more, 3100 ms in all, so the start must come
        // after 2.9 s and by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSVConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // The looper runs only after destroy, so a start left queued would fire within these 4
        // seconds and make the assertion fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
