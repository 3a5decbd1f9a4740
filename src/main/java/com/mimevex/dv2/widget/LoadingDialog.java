package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;

import com.mimevex.dv2.R;

/**
 * Wait dialog showing layout_loadingdialog (a progress spinner). It cannot be cancelled by the
 * user; the screens close it with dismiss().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_loadingdialog);
        setCancelable(false);
    }
}
