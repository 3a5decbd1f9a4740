/*
 * Base activity whose onCreate adds FLAG_KEEP_SCREEN_ON, so screens extending it keep the display
 * awake while visible.
 */
package com.mimevex.dv2;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class XFBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
