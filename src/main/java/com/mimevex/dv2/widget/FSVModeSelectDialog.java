/*
 * Shows a mode picker with the same eight buttons and 0 to 7 numbering, but only one group of four
 * at a time. The IsRecording flag passed to setMode shows the btn_r_* rows and hides the btn_c_*
 * rows, or the reverse. initView hides the btn_c_* rows, so they stay hidden until the first
 * setMode call. setMode also highlights the button matching ModeSelected. onClick turns a tapped
 * button's ID into its number and forwards it through respCallback, but it neither moves the
 * highlight nor switches groups; only another setMode call does.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.dv2.R;

public class FSVModeSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Used by setMode to reach Resources for the background drawables.
     */
    private Context gContext;
    private Button btn_r_normal,btn_r_slow,btn_r_loop,btn_r_fast;
    private LinearLayout ll_r_normal,ll_r_slow,ll_r_loop,ll_r_fast;
    private TextView tv_r_normal,tv_r_slow,tv_r_loop,tv_r_fast;

    private Button btn_c_normal,btn_c_auto,btn_c_triple,btn_c_timer;
    private LinearLayout ll_c_normal,ll_c_auto,ll_c_triple,ll_c_timer;
    private TextView tv_c_normal,tv_c_auto,tv_c_triple,tv_c_timer;

    /**
     * initView runs here, so the views exist and setMode works before show.
     */
    public FSVModeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        gContext = context;
        initView();
    }


    private void initView()
    {
        // The layout must be set before any lookup, because a missing ID gives null and makes the
        // next call on it throw.
        setContentView(R.layout.layout_modeselectdialog_fsv);
        ll_r_normal = (LinearLayout)findViewById(R.id.ll_r_normal);
        ll_r_slow = (LinearLayout)findViewById(R.id.ll_r_slow);
        ll_r_loop = (LinearLayout)findViewById(R.id.ll_r_loop);
        ll_r_fast = (LinearLayout)findViewById(R.id.ll_r_fast);

        btn_r_normal = (Button)findViewById(R.id.btn_r_normal);
        // All eight buttons share this dialog as their listener and are told apart by ID in
        // onClick.
        btn_r_normal.setOnClickListener(this);

        btn_r_slow = (Button)findViewById(R.id.btn_r_slow);
        btn_r_slow.setOnClickListener(this);

        btn_r_loop = (Button)findViewById(R.id.btn_r_loop);
        btn_r_loop.setOnClickListener(this);

        btn_r_fast = (Button)findViewById(R.id.btn_r_fast);
        btn_r_fast.setOnClickListener(this);

        tv_r_normal = (TextView)findViewById(R.id.tv_r_normal);
        tv_r_slow = (TextView)findViewById(R.id.tv_r_slow);
        tv_r_loop = (TextView)findViewById(R.id.tv_r_loop);
        tv_r_fast = (TextView)findViewById(R.id.tv_r_fast);

        ll_c_normal = (LinearLayout)findViewById(R.id.ll_c_normal);
        // Hides only the row container. The btn_c_* buttons still get listeners below, so they
        // report clicks once setMode makes their rows visible.
        ll_c_normal.setVisibility(View.GONE);
        ll_c_auto = (LinearLayout)findViewById(R.id.ll_c_auto);
        ll_c_auto.setVisibility(View.GONE);
        ll_c_triple = (LinearLayout)findViewById(R.id.ll_c_triple);
        ll_c_triple.setVisibility(View.GONE);
        ll_c_timer = (LinearLayout)findViewById(R.id.ll_c_timer);
        ll_c_timer.setVisibility(View.GONE);

        btn_c_normal = (Button)findViewById(R.id.btn_c_normal);
        btn_c_normal.setOnClickListener(this);

        btn_c_auto = (Button)findViewById(R.id.btn_c_auto);
        btn_c_auto.setOnClickListener(this);

        btn_c_triple = (Button)findViewById(R.id.btn_c_triple);
        btn_c_triple.setOnClickListener(this);

        btn_c_timer = (Button)findViewById(R.id.btn_c_timer);
        btn_c_timer.setOnClickListener(this);

        tv_c_normal = (TextView)findViewById(R.id.tv_c_normal);
        tv_c_auto = (TextView)findViewById(R.id.tv_c_auto);
        tv_c_triple = (TextView)findViewById(R.id.tv_c_triple);
        tv_c_timer = (TextView)findViewById(R.id.tv_c_timer);




        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Centres the window and dims the background at 0.8, a little lighter than the 0.9 used by
        // the all-mode dialog.
        window.setDimAmount(0.8f);
        onWindowAttributesChanged(lp);
    }

    /**
     * Visibility and highlight are set independently. All eight buttons get backgrounds whichever
     * group is shown, each reset to unselected and switched to selected only when ModeSelected is
     * its number. Example: setMode(true, 5) shows the btn_r_* rows with none of them highlighted,
     * because 5 belongs to btn_c_auto, which is hidden.
     */
    public void setMode(boolean IsRecording,int ModeSelected)
    {
        // Each row container follows IsRecording: true shows the four btn_r_* rows and hides the
        // four btn_c_* rows, and false does the reverse. So exactly one group of four is visible
        // after this call.
        ll_r_normal.setVisibility(IsRecording?View.VISIBLE:View.GONE);
        ll_r_slow.setVisibility(IsRecording?View.VISIBLE:View.GONE);
        ll_r_loop.setVisibility(IsRecording?View.VISIBLE:View.GONE);
        ll_r_fast.setVisibility(IsRecording?View.VISIBLE:View.GONE);

        ll_c_normal.setVisibility(IsRecording?View.GONE:View.VISIBLE);
        ll_c_auto.setVisibility(IsRecording?View.GONE:View.VISIBLE);
        ll_c_triple.setVisibility(IsRecording?View.GONE:View.VISIBLE);
        ll_c_timer.setVisibility(IsRecording?View.GONE:View.VISIBLE);

        //录像
        btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_normal));
        if(ModeSelected == 0)
            btn_r_normal.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_selected));

        btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_normal));
        if(ModeSelected == 1)
            btn_r_slow.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_selected));

        btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_normal));
        if(ModeSelected == 2)
            btn_r_loop.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_selected));

        btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_normal));
        if(ModeSelected == 3)
            btn_r_fast.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_selected));

        //拍照
        btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_normal));
        if(ModeSelected == 4)
            btn_c_normal.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_selected));

        btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_normal));
        if(ModeSelected == 5)
            btn_c_auto.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_selected));

        btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_normal));
        if(ModeSelected == 6)
            btn_c_triple.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_selected));

        btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_normal));
        if(ModeSelected == 7)
            btn_c_timer.setBackground(gContext.getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_selected));
    }


    public interface ModeSelectCallback
    {
        /**
         * mode uses the 0 to 7 numbering of setMode, so a reported value can be passed straight
         * back to setMode to highlight it.
         */
        void respSelectMode(int mode); //0-录像普通 1-录像慢动作 2-循环录像 3-延迟摄影  4-拍照普通 5-连拍 6-三拍 7-定时
    }
    private ModeSelectCallback callback;
    public void setModeSelectCallback(ModeSelectCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Clicks that arrive before a callback is registered are discarded.
     */
    private void respCallback(int mode)
    {
        if(callback != null)
            callback.respSelectMode(mode);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.btn_r_normal)
        {
            respCallback(0);
        }
        else if(vId == R.id.btn_r_slow)
        {
            respCallback(1);
        }
        else if(vId == R.id.btn_r_loop)
        {
            respCallback(2);
        }
        else if(vId == R.id.btn_r_fast)
        {
            respCallback(3);
        }
        else if(vId == R.id.btn_c_normal)
        {
            respCallback(4);
        }
        else if(vId == R.id.btn_c_auto)
        {
            respCallback(5);
        }
        else if(vId == R.id.btn_c_triple)
        {
            respCallback(6);
        }
        else if(vId == R.id.btn_c_timer)
        {
            respCallback(7);
        }
    }
}
