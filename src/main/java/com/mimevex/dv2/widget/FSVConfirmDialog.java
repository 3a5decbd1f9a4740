/*
 * Provides a centred dialog with a title, a message, and confirm and cancel buttons whose texts
 * and click handling are all set by the caller. The views are looked up in the constructor, so the
 * setters work before show. No listener is attached by default, so neither button does anything,
 * not even close the dialog, until the caller supplies one.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class FSVConfirmDialog extends Dialog {
    private Context context;
    private TextView tv_title,tv_content;
    private Button btn_confirm,btn_cancel;

    public FSVConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView()
    {
        setContentView(R.layout.layout_confirmdialog_fsv);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_content = (TextView)findViewById(R.id.tv_content);

        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        onWindowAttributesChanged(lp);
    }

    public void setContentTxt(String txt)
    {
        tv_content.setText(txt);
    }
    public void setTitleTxt(String txt)
    {
        tv_title.setText(txt);
    }
    public void setConfirmText(String txt)
    {
        btn_confirm.setText(txt);
    }
    public void setCancelText(String txt)
    {
        btn_cancel.setText(txt);
    }
    /**
     * Replaces the cancel button's listener. That listener must call dismiss itself if the dialog
     * is to close.
     */
    public void cancelOnClickListener(View.OnClickListener listener)
    {
        btn_cancel.setOnClickListener(listener);
    }
    public void confirmOnClickListener(View.OnClickListener listener)
    {
        btn_confirm.setOnClickListener(listener);
    }

}
