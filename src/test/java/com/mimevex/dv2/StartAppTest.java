package com.mimevex.dv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mimevex.dv2.view.connect.FSVConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start in its host, run by the README's start command and left out of the test run:
 * Robolectric launches MainActivity, which opens the connect screen 3 s later; then Connect is tapped,
 * against the camera folder that -Dw18dv.camera names, and each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void start() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + main.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FSVConnectActivity.class.getName(), next.getComponent().getClassName());

        Activity connect = Robolectric.buildActivity(FSVConnectActivity.class, next).setup().get();
        System.out.println("started " + connect.getClass().getSimpleName() + ": "
                + ((TextView) connect.findViewById(R.id.tv_title)).getText());
        connect.findViewById(R.id.btn_connect).performClick();
        TestCamera.idle(16000);
        System.out.println("Connect: " + ShadowToast.getTextOfLatestToast());
        next = shadowOf(connect).getNextStartedActivity();
        System.out.println("then: " + (next == null ? "stays on the connect screen" : next.getComponent().getClassName()));
    }
}
