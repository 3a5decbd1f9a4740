/*
 * Shows one dialog with eight mode buttons, four btn_r_* and four btn_c_*, and reports taps as
 * mode numbers 0 to 7. The constructor builds all the views at once, so setMode and
 * setModeSelectCallback can be called before show. setMode only paints backgrounds, giving the
 * button whose number equals its argument the selected drawable. onClick only turns the tapped
 * button's ID into the same number and forwards it through respCallback to the registered
 * ModeSelectCallback. The two sides share no state, so a tap does not move the highlight until the
 * caller calls setMode again.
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

public class FSVAllModeSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept from the constructor so setMode can load drawables through its Resources.
     */
    private Context gContext;
    private Button btn_r_normal,btn_r_slow,btn_r_loop,btn_r_fast;
    private LinearLayout ll_r_normal,ll_r_slow,ll_r_loop,ll_r_fast;
    private TextView tv_r_normal,tv_r_slow,tv_r_loop,tv_r_fast;

    private Button btn_c_normal,btn_c_auto,btn_c_triple,btn_c_timer;
    private LinearLayout ll_c_normal,ll_c_auto,ll_c_triple,ll_c_timer;
    private TextView tv_c_normal,tv_c_auto,tv_c_triple,tv_c_timer;

    /**
     * themeResId goes to Dialog unchanged. initView runs here, so every view field is filled
     * before the constructor returns.
     */
    public FSVAllModeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        gContext = context;
        initView();
    }


    private void initView()
    {
        // Must come first, because the findViewById calls below search this layout. A button ID
        // missing from it returns null, and the setOnClickListener call that follows would then
        // throw a NullPointerException.
        setContentView(R.layout.layout_allmodeselectdialog_fsv);
        ll_r_normal = (LinearLayout)findViewById(R.id.ll_r_normal);
        ll_r_slow = (LinearLayout)findViewById(R.id.ll_r_slow);
        ll_r_loop = (LinearLayout)findViewById(R.id.ll_r_loop);
        ll_r_fast = (LinearLayout)findViewById(R.id.ll_r_fast);

        btn_r_normal = (Button)findViewById(R.id.btn_r_normal);
        // All eight buttons share this dialog as their listener, and onClick tells them apart by
        // view ID.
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
        ll_c_auto = (LinearLayout)findViewById(R.id.ll_c_auto);
        ll_c_triple = (LinearLayout)findViewById(R.id.ll_c_triple);
        ll_c_timer = (LinearLayout)findViewById(R.id.ll_c_timer);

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




        // Once the content is set, the window is centred and the screen behind it is dimmed at 0.9
        // on the 0 to 1 scale, where 1 is fully dark. The attribute object is then handed back
        // through onWindowAttributesChanged.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.9f);
        onWindowAttributesChanged(lp);
    }

    /**
     * Each button is first reset to its unselected drawable and switched to its selected one only
     * when ModeSelected equals its number. So exactly one button is highlighted for values 0 to 7
     * and none for any other value. Example: ModeSelected 6 leaves seven plain buttons and gives
     * btn_c_triple the motion selected drawable.
     */
    public void setMode(boolean IsRecording, int ModeSelected)
    {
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


    /**
     * Receives the number of the tapped button, using the same 0 to 7 numbering as setMode, so a
     * reported value can be passed straight back to setMode.
     */
    public interface ModeSelectCallback
    {
        void respSelectMode(int mode); //0-录像普通 1-录像慢动作 2-循环录像 3-延迟摄影  4-拍照普通 5-连拍 6-三拍 7-定时
    }
    private ModeSelectCallback callback;
    /**
     * Replaces any earlier callback; passing null makes later taps report nothing.
     */
    public void setModeSelectCallback(ModeSelectCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Taps that arrive while no callback is set are dropped without effect.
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
