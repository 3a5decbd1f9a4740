package com.mimevex.dv2.util;

import android.util.Log;

/**
 * Debug log helper. With two or more strings the first is the tag and the rest are joined into
 * the message; a single string is logged as the message under the tag "GLog".
 */
public class GLog {
    private static final String DEFAULT_TAG = "GLog";

    public static void d(String... msgs) {
        if (msgs == null || msgs.length == 0) {
            return;
        }
        if (msgs.length == 1) {
            Log.d(DEFAULT_TAG, "" + msgs[0]);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < msgs.length; i++) {
            sb.append(msgs[i]);
        }
        Log.d("" + msgs[0], sb.toString());
    }
}
