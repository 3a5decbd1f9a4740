package com.mimevex.dv2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalParamsTest {
    /**
     * The preview's record timer reads like the player's own secToTime ("00:00", mm:ss, hh:mm:ss);
     * sizes read like the "0G/0G" placeholder beside them, on the 1024 base the app's speeds use.
     */
    @Test
    public void timerAndSizeFormats() {
        assertEquals("00:00", GlobalParams.secToTime(0));
        assertEquals("01:15", GlobalParams.secToTime(75));
        assertEquals("01:02:05", GlobalParams.secToTime(3725));
        assertEquals("1G", GlobalParams.fileSizeLongToString(1024L * 1024 * 1024));
        assertEquals("5M", GlobalParams.fileSizeLongToString(5L * 1024 * 1024));
    }
}
