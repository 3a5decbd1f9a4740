/*
 * Runs the live preview screen for a connected camera device. On creation it sizes the portrait,
 * status and landscape preview containers from the current mode's aspect ratio and binds the video
 * view through W18DVToolApi. It then starts the stream one second later, behind a loading dialog.
 * Device events arrive as "W18RTNMSG" broadcasts; the numeric "type" in their JSON is turned into
 * gHandler messages, so view updates run on the main thread. A refresh redraws the mode,
 * resolution, timer, counter and storage labels from the device controller, keeping each portrait
 * and landscape pair in step. Lifecycle callbacks stop and restart the stream, poll the battery
 * every minute, and schedule a disconnect 30 s after the screen stops unless it comes back first.
 */
package com.mimevex.dv2.view.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.setting.FSVSettingActivity;
import com.mimevex.dv2.widget.FSVAllModeSelectDialog;
import com.mimevex.dv2.widget.FSVSetPageParamSelectDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every clickable view in both layouts is routed to the single
 * onClick dispatcher, which tells them apart by view id.
 */
public class FSVPreviewActivity extends Activity implements View.OnClickListener {
    private final String TAG = "FSVPreviewActivity";

    /**
     * Root containers of the portrait and landscape layouts; onConfigurationChanged switches which
     * one is visible, while both stay inflated so their widgets can be updated at any time.
     */
    private RelativeLayout bgPortrait;
    private RelativeLayout bgLanscape;

    private Button btn_back;

    private Button btn_goset;
    private Button btn_set_resolution_icon;//分辨率icon
    private Button btn_set_resolution; //分辨率

    private Button btn_set_resolution_lan; //调整分辨率1080-1
    private Button btn_settime_icon;
    private Button btn_settime_icon_lan;
    private Button btn_settime;//调整定时

    private Button btn_settime_lan; //调整定时-1
    private TextView tv_battery; //电池容量
    private ImageView iv_battery;
    private ImageView iv_battery_lan;
    private ImageView btn_gofile;
    private Button btn_set_videomode; //视频modeset
    private Button btn_set_videomode_lan; //视频modeset-1
    private Button btn_set_capturemode; //拍照modeset
    private Button btn_set_capturemode_lan; //拍照modeset-1
    private LinearLayout bg_rec_cnt;
    private ImageView iv_rec_icon; //视频录制icon
    private ImageView iv_rec_icon_lan; //视频录制icon-1
    private TextView tv_count_time; //倒计时/录制时长
    private TextView tv_count_time_lan; //倒计时/录制时长-1
    private Button btn_mode; //录制模式
    private TextView tv_mode_lan; //录制模式-1  录制模式选择更改
    private Button btn_start; //开始录制
    private Button btn_start_lan; //开始录制-1
    private TextView tv_storage; //存储容量
    private TextView tv_storage_lan; //存储容量-1

    /**
     * 1*60*1000 = 60000 ms, the period at which MSG_REFRESH_BATTERY_INFO re-arms itself while the
     * activity is started.
     */
    private static final int REFRESH_BATTERY_INFO_FREQ = 1*60*1000;
    FSVAllModeSelectDialog gModeSelectDialog;
    LoadingDialog dialog;
    FSVSetPageParamSelectDialog gParamSelectDialog;
    /**
     * Portrait sizes are recomputed in initView and refreshCountTime as WIDTH_PORTRAIT *
     * ratioHeight / ratioWidth with integer division; for a width of 1080 at 16:9 that is 9720 /
     * 16 = 607, and at 4:3 it is 3240 / 4 = 810. MSG_CHANGE_ORIENTATION reads these stored values
     * when it rebinds the video view.
     */
    private int previewBgPorWidth = 0, previewBgPorHeight = 0, previewStatusBgPorWidth = 0, previewStatusBgPorHeight = 0;
    /**
     * Landscape uses WIDTH_PORTRAIT as its height and always derives a 16:9 width from it,
     * whatever the mode; a height of 1080 gives 1080 * 16 / 9 = 1920.
     */
    private int previewBgLanWidth = 0, previewBgLanHeight = 0;

    // lifecycle
    private boolean isBackgroundOut = false;
    /**
     * Set only when the type 53266 broadcast is handled. Until then onStart leaves the first
     * stream start to the delayed message posted by initView. The field above it, isBackgroundOut,
     * becomes true once the 30 s background timer has disconnected the device; it then blocks
     * re-registration in onStart and makes onResume finish.
     */
    private boolean isInitVideoViewSucc = false;
    /**
     * Created lazily by registerBroadcastReceiver and set back to null by
     * unregisterBroadcastReceiver, so unregistering with nothing registered does nothing.
     */
    private BroadcastReceiver gBroadcastReceiver;
    /**
     * Number of back presses inside the current 3 s window; MSG_CLEAR_CLICKBACK puts it back to 0
     * when the window runs out.
     */
    private int gCntClickBack = 0;
    /**
     * Message codes travel only through gHandler, so they only need to differ from one another;
     * they run from 0xA001 to 0xA010 without gaps.
     */
    private final int MSG_START_VIDEO_STREAM = 0xA001;
    private final int MSG_VIDEO_STREAM_SHOW = 0xA002;
    private final int MSG_REFRESH_VIEW = 0xA003;
    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_SHOTCUT_RTN = 0xA006;
    private final int MSG_DEV_LOST = 0xA007;
    private final int MSG_UPDATE_TFCARD_INFO = 0xA008;
    private final int MSG_CLEAR_CLICKBACK = 0xA009;
    private final int MSG_KILL_PROCESS = 0xA00A;
    private final int MSG_REFRESH_BATTERY_INFO = 0xA00B;
    private final int MSG_REFRESH_BATTERY_INFO_RESP = 0xA00C;
    private final int MSG_CHANGE_ORIENTATION = 0xA00D;
    private final int MSG_BACKGROUND_OUT = 0xA00E;
    private final int MSG_SHOW_PARENTVIEW = 0xA00F;
    private final int MSG_HIDE_PARENTVIEW = 0xA010;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper, the main one. Broadcast callbacks and all delayed timers
     * therefore land where views may be touched.
     */
    Handler gHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by initView 1000 ms after the video view is bound, so the stream starts
                // only once the view is in place.
                case MSG_START_VIDEO_STREAM:
                    W18DVToolApi.startVideoStream();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_REFRESH_VIEW:
                    refreshView();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                // Reached from the type 53266 broadcast. It marks the video view as initialized,
                // which lets later onStart calls restart the stream directly, and then asks the
                // device for its status.
                case MSG_VIDEO_STREAM_SHOW:
                    isInitVideoViewSucc = true;
                    updateStatus();
                    break;
                case MSG_SHOTCUT_RTN:
                    // The path string is put in msg.obj by the type 49161 broadcast handler.
                    String shotcutPath = (String)msg.obj;
                    respShotcutReturn(shotcutPath);
                    break;
                // Shared by the type 8196 broadcast and the second back press. The receiver is
                // unregistered first so no further broadcasts are delivered, then every dialog is
                // closed before the activity goes to the connect screen and finishes.
                case MSG_DEV_LOST:
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_lost));
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    dismissModeSetDialog();
                    dismissModeSetDialog();
                    dismissSetResolutionDialog();
                    startActivity(new Intent(FSVPreviewActivity.this, FSVConnectActivity.class));
                    finish();
                    break;
                case MSG_UPDATE_TFCARD_INFO:
                    // A total size of zero or less is read as "card removed", anything larger as
                    // "card inserted"; the file list is refreshed in both cases.
                    if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {
                        ToastUtil.showToast(FSVPreviewActivity.this,
                                getResources().getString(R.string.tfcard_pluginout));
                    } else {
                        ToastUtil.showToast(FSVPreviewActivity.this,
                                getResources().getString(R.string.tfcard_pluginin));
                    }
                    W18DVToolApi.refreshFileData();
                    break;
                // Fires 3000 ms after the last back press and ends the double-press window.
                case MSG_CLEAR_CLICKBACK:
                    gCntClickBack = 0;
                    break;
                case MSG_KILL_PROCESS:
                    finish();
                    break;
                case MSG_REFRESH_BATTERY_INFO:
                    // A result of -2 from reqBatteryInfo makes the view read the battery state
                    // right away. Other results leave the update to MSG_REFRESH_BATTERY_INFO_RESP,
                    // which the type 49164 broadcast posts. The message re-posts itself every
                    // 60000 ms, and the loop ends only when onStop or onStart removes it.
                    if (W18DVToolApi.getDVCtrl().reqBatteryInfo() == -2)
                    {
                        refreshBatteryInfo();
                    }
                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO,
                            REFRESH_BATTERY_INFO_FREQ);
                    break;
                case MSG_REFRESH_BATTERY_INFO_RESP:
                    refreshBatteryInfo();
                    break;
                case MSG_CHANGE_ORIENTATION:
                    // Posted 2000 ms after a rotation. It rebinds the video view into the
                    // container of the orientation now shown, using the stored sizes and the
                    // four-argument initVideoView, and then restarts the stream that
                    // onConfigurationChanged stopped.
                    if (isPortrait)
                    {
                        W18DVToolApi.initVideoView(FSVPreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
                    }
                    else {
                        W18DVToolApi.initVideoView(FSVPreviewActivity.this, parentViewLan, previewBgLanWidth, previewBgLanHeight);
                    }

                    W18DVToolApi.startVideoStream();
                    break;
                case MSG_BACKGROUND_OUT:
                    // Fires 30 s after onStop unless onResume or onDestroy removed it first. It
                    // stops the stream, drops the device connection and records that, so the next
                    // onStart skips re-registration and onResume shows the device-lost toast and
                    // finishes.
                    W18DVToolApi.stopVideoStream();
                    W18DVToolApi.disConnectDevice();
                    isBackgroundOut = true;
                    break;
                case MSG_SHOW_PARENTVIEW:
                    // MSG_HIDE_PARENTVIEW is posted by the mode dialog when the chosen mode needs
                    // a different aspect ratio. MSG_SHOW_PARENTVIEW is posted 2000 ms after
                    // refreshCountTime has resized the container and changed the renderer ratio,
                    // so the old frame is not shown stretched meanwhile.
                    parentView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_PARENTVIEW:
                    parentView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    // Data: preview screen
    private RelativeLayout.LayoutParams portraitParams;
    /**
     * Layout params are read from the views, changed in place and set back with setLayoutParams so
     * the new width and height take effect.
     */
    private RelativeLayout.LayoutParams portraitStatusParams;
    private RelativeLayout.LayoutParams lanscapeParams;
    /**
     * Portrait preview container; the video view is first bound here. It is hidden and shown again
     * around aspect-ratio changes.
     */
    private RelativeLayout parentView;
    private RelativeLayout parentStatusView;//状态栏
    private RelativeLayout parentViewLan;
    private RelativeLayout rl_lan_bg_options;//横屏录制模式选项

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is shown. initView
     * must follow setContentView because it looks up views from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_fsv);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
    }

    /**
     * onStart runs before onResume. Removing MSG_BACKGROUND_OUT here means a return within 30 s
     * keeps the connection. If the timer already fired, the connection is gone, so the screen
     * reports the loss and closes.
     */
    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
        if (isBackgroundOut)
        {
            ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_lost));
            FSVPreviewActivity.this.finish();
        }
    }

    /**
     * On the first start isInitVideoViewSucc is still false, so only the receiver is registered
     * and the delayed stream start from initView is left to run. Both battery messages are cleared
     * before startRefreshBatteryInfo so only one polling loop is ever pending.
     */
    @Override
    protected void onStart() {
        GLog.d(TAG);
        super.onStart();
        if (!isBackgroundOut)
        {
            registerBroadcastReceiver();
            if (isInitVideoViewSucc)
            {
                showLoadingDialog();
                W18DVToolApi.startVideoStream();
            }
        }
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
        startRefreshBatteryInfo();
    }

    /**
     * Stops the stream, the receiver and the battery loop. Unless the device is already
     * disconnected, it posts MSG_BACKGROUND_OUT with 30*1000 = 30000 ms delay, starting the grace
     * period that onResume cancels.
     */
    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        W18DVToolApi.stopVideoStream();
        unregisterBroadcastReceiver();
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
        gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);

        if (!isBackgroundOut)
        {
            //30S之后退出WiFi连接
            GLog.d(TAG, "onStop() enterbackground out count time~~~");
            gHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_OUT, 30*1000);
        }
    }

    /**
     * Removes the pending background disconnect, so finishing this screen to open another one
     * (files, or connect after a loss) does not close the connection 30 s later.
     */
    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        gHandler.removeMessages(MSG_BACKGROUND_OUT);
    }

    /**
     * The back key is handled by clickBack and is not passed to super.onKeyDown, so a single press
     * does not close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                clickBack();
                return false;
            default:break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView()
    {
        // Looks up and wires every widget. Timer buttons, the landscape battery icon and the
        // counter strip start hidden until a refresh decides; storage labels start as "0G/0G".
        GLog.d(TAG);
        bgPortrait = (RelativeLayout) findViewById(R.id.bgPortrait);
        bgLanscape = (RelativeLayout) findViewById(R.id.bgLanscape);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_goset = findViewById(R.id.btn_goset);
        btn_goset.setOnClickListener(this);

        btn_set_resolution_icon = findViewById(R.id.btn_set_resolution_icon);
        btn_set_resolution = findViewById(R.id.btn_set_resolution);
        btn_set_resolution.setOnClickListener(this);

        btn_set_resolution_lan = findViewById(R.id.btn_set_resolution_lan);
        btn_set_resolution_lan.setOnClickListener(this);

        btn_settime_icon = findViewById(R.id.btn_settime_icon);
        btn_settime_icon_lan = findViewById(R.id.btn_settime_icon_lan);

        btn_settime = findViewById(R.id.btn_settime);
        btn_settime.setOnClickListener(this);
        btn_settime.setVisibility(View.GONE);
        btn_settime_icon.setVisibility(View.GONE);
        btn_settime_icon_lan.setVisibility(View.GONE);

        btn_settime_lan = findViewById(R.id.btn_settime_lan);
        btn_settime_lan.setOnClickListener(this);
        btn_settime_lan.setVisibility(View.GONE);

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        iv_battery = (ImageView) findViewById(R.id.battery);
        iv_battery_lan = (ImageView) findViewById(R.id.battery_lan);
        iv_battery_lan.setVisibility(View.GONE);

        btn_gofile = (ImageView) findViewById(R.id.btn_gofile);
        btn_gofile.setOnClickListener(this);

        btn_set_videomode = findViewById(R.id.btn_set_videomode);
        btn_set_videomode.setOnClickListener(this);

        btn_set_videomode_lan = findViewById(R.id.btn_set_videomode_lan);
        btn_set_videomode_lan.setOnClickListener(this);

        btn_set_capturemode = findViewById(R.id.btn_set_capturemode);
        btn_set_capturemode.setOnClickListener(this);

        btn_set_capturemode_lan = findViewById(R.id.btn_set_capturemode_lan);
        btn_set_capturemode_lan.setOnClickListener(this);

        bg_rec_cnt = (LinearLayout) findViewById(R.id.bg_rec_cnt);
        bg_rec_cnt.setVisibility(View.GONE);
        iv_rec_icon = (ImageView) findViewById(R.id.iv_rec_icon);
        iv_rec_icon_lan = (ImageView) findViewById(R.id.iv_rec_icon_lan);
        iv_rec_icon.setVisibility(View.GONE);
        iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));

        tv_count_time = (TextView) findViewById(R.id.tv_count_time);
        tv_count_time.setText("");
        tv_count_time.setVisibility(View.VISIBLE);
        tv_count_time_lan = (TextView) findViewById(R.id.tv_count_time_lan);
        tv_count_time_lan.setText("");
        tv_count_time_lan.setVisibility(View.VISIBLE);
        btn_mode = findViewById(R.id.btn_mode);
        btn_mode.setOnClickListener(this);
        tv_mode_lan = (TextView) findViewById(R.id.tv_mode_lan);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_start_lan = findViewById(R.id.btn_start_lan);
        btn_start_lan.setOnClickListener(this);
        tv_storage = (TextView) findViewById(R.id.storage);
        tv_storage_lan = (TextView) findViewById(R.id.storage_lan);
        tv_storage.setText("0G/0G");
        tv_storage_lan.setText("0G/0G");

        // Mode numbers are split across this class as 0–3 for recording and 4 and above for
        // capture. Capture modes get a 4:3 preview and recording modes 16:9; for example mode 5
        // gives ratio 4:3.
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        int ratioWidth = 16;
        int ratioHeight = 9;
        if (curMode >= 4)   //图片模式
        {
            ratioWidth = 4;
            ratioHeight = 3;
        }

        parentView = (RelativeLayout) findViewById(R.id.previewbg);
        previewBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
        previewBgPorHeight = previewBgPorWidth * ratioHeight / ratioWidth;
        portraitParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        portraitParams.width = previewBgPorWidth;
        portraitParams.height = previewBgPorHeight;
        parentView.setLayoutParams(portraitParams);

        parentStatusView = (RelativeLayout) findViewById(R.id.previewstatusbg);
        previewStatusBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
        previewStatusBgPorHeight = previewStatusBgPorWidth * ratioHeight / ratioWidth;
        portraitStatusParams = (RelativeLayout.LayoutParams) parentStatusView.getLayoutParams();
        portraitStatusParams.width = previewStatusBgPorWidth;
        portraitStatusParams.height = previewStatusBgPorHeight;
        parentStatusView.setLayoutParams(portraitStatusParams);

        parentViewLan = (RelativeLayout) findViewById(R.id.previewbg_lanscape);
        // The landscape container keeps a fixed 16:9 shape; only the portrait containers follow
        // the mode's ratio.
        previewBgLanHeight = GlobalParams.WIDTH_PORTRAIT;
        previewBgLanWidth = previewBgLanHeight * 16 / 9;
        lanscapeParams = (RelativeLayout.LayoutParams) parentViewLan.getLayoutParams();
        lanscapeParams.width = previewBgLanWidth;
        lanscapeParams.height = previewBgLanHeight;
        parentViewLan.setLayoutParams(lanscapeParams);
        parentViewLan.setOnClickListener(this); //横屏预览点击，显示/隐藏模式选择选项
        rl_lan_bg_options = (RelativeLayout) findViewById(R.id.rl_lan_bg_options);

        GLog.d(TAG, "preview por:"+previewBgPorWidth+","+previewBgPorHeight+" lan:"+previewBgLanWidth+","+previewBgLanHeight);
        // The portrait container is the first target and the six-argument call also passes the
        // ratio. The landscape container is used only after a rotation, through
        // MSG_CHANGE_ORIENTATION. Shortcut images are requested at 100 by 100.
        W18DVToolApi.initVideoView(FSVPreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight, ratioWidth, ratioHeight);
        W18DVToolApi.setShotCutSize(100, 100);

		// The loading dialog stays until refreshView dismisses it or its 10 s timeout runs out;
		// the stream itself starts 1*1000 = 1000 ms later.
		showLoadingDialog();
        gHandler.sendEmptyMessageDelayed(MSG_START_VIDEO_STREAM, 1*1000);
    }

    private void showLoadingDialog()
    {
        // Any earlier dialog is dismissed and dropped before a new one is made, so repeated calls
        // never stack dialogs. The new one is not cancelable, so the user cannot close it by
        // pressing back.
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            dialog = null;
        }

        dialog = new LoadingDialog(FSVPreviewActivity.this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing())
        {
            dialog.show();
        }
		// 10*1000 = 10000 ms. This is a fallback so the dialog never blocks the screen
		// indefinitely if no refresh arrives. A timeout left by an earlier show is dropped, so it
		// cannot close this dialog early.
		gHandler.removeMessages(MSG_LOADING_DISMISS);
		gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 10*1000);
    }

    /**
     * Cancels the pending timeout before dismissing. With no dialog present it only clears that
     * timeout.
     */
    private void dismissLoadingDialog()
    {
        if (gHandler.hasMessages(MSG_LOADING_DISMISS))
        {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * Orientation last applied by onConfigurationChanged; it starts true to match the initial
     * portrait layout and is read by MSG_CHANGE_ORIENTATION to pick the container.
     */
    private boolean isPortrait = true;



    private void updateStatus()
    {
        GLog.d(TAG);
        // Asks the device for its current status once the video view has been shown.
        W18DVToolApi.updateDevStatus();
    }

    private void refreshView()
    {
        // Runs when a type 53000 broadcast posts MSG_REFRESH_VIEW. It redraws the top bar, the
        // mode controls, the counter and the storage label from the controller's state, then
        // closes the loading dialog opened for launch, abort, mode change or a setting change.
        GLog.d(TAG);

        refreshViewTop();
        refreshViewCtrlView();
        refreshCountTime();
        refreshStorage();
        dismissLoadingDialog();
    }

    //刷新顶部
    private void refreshViewTop() {
        // A null resolution string is shown as empty text.
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        String curResolution = W18DVToolApi.getDVCtrl().getModeResolutionStr(curMode);
        btn_set_resolution.setText(curResolution == null ? "" : curResolution);
        btn_set_resolution_lan.setText(curResolution == null ? "" : curResolution);
        // Modes 0, 1 and 4 hide all four timer widgets. Modes 2, 3, 5, 6 and 7 show them, each
        // with its own time string from the controller. Any other value leaves the widgets as they
        // were.
        switch (curMode)
        {
            case 0:
            case 1:
            case 4:
                btn_settime.setVisibility(View.GONE);
                btn_settime_icon.setVisibility(View.GONE);
                btn_settime_icon_lan.setVisibility(View.GONE);
                btn_settime_lan.setVisibility(View.GONE);
                break;
            case 2:
                btn_settime.setVisibility(View.VISIBLE);
                btn_settime_icon.setVisibility(View.VISIBLE);
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime.setText(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr());
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr());
                break;
            case 3:
                btn_settime.setVisibility(View.VISIBLE);
                btn_settime_icon.setVisibility(View.VISIBLE);
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime.setText(W18DVToolApi.getDVCtrl().getRecordLapseTimeStr());
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLapseTimeStr());
                break;
            case 5:
                btn_settime.setVisibility(View.VISIBLE);
                btn_settime_icon.setVisibility(View.VISIBLE);
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureAutoTimeStr());
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureAutoTimeStr());
                break;
            case 6:
                btn_settime.setVisibility(View.VISIBLE);
                btn_settime_icon.setVisibility(View.VISIBLE);
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureMotionTimeStr());
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureMotionTimeStr());
                break;
            case 7:
                btn_settime.setVisibility(View.VISIBLE);
                btn_settime_icon.setVisibility(View.VISIBLE);
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime.setText(W18DVToolApi.getDVCtrl().getCaptureTimerTimeStr());
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureTimerTimeStr());
                break;
            default:
                break;
        }
    }
    //刷新中间
    private void refreshViewCtrlView() {
        // In a recording mode the video-mode button gets the "press" drawable of the active mode
        // and the capture button the "selected" drawable of the remembered capture sub-mode. In a
        // capture mode the roles swap. The last else of each chain catches every value not matched
        // before it; for example curMode 3 uses the lapse drawables.
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        if (curMode < 4) {
            //展示开始录制
            if (curMode == 0) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_press));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_press));
                btn_mode.setText(getResources().getString(R.string.record_normal));
                tv_mode_lan.setText(getResources().getString(R.string.record_normal));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_normal));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_normal));
            } else if (curMode == 1) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_press));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_press));
                btn_mode.setText(getResources().getString(R.string.record_slow));
                tv_mode_lan.setText(getResources().getString(R.string.record_slow));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_slow));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_slow));
            } else if (curMode == 2) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_press));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_press));
                btn_mode.setText(getResources().getString(R.string.record_loop));
                tv_mode_lan.setText(getResources().getString(R.string.record_loop));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_loop));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_loop));
            } else {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_press));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_press));
                btn_mode.setText(getResources().getString(R.string.record_fast));
                tv_mode_lan.setText(getResources().getString(R.string.record_fast));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_lapse));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_record_lapse));
            }
            // The capture sub-mode remembered while recording is active; 4, 5 and 6 have their own
            // drawables, and any other value shows the timer one.
            int curModeCapture = W18DVToolApi.getDVCtrl().getCurModeCapture();
            if (curModeCapture == 4) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_selected));
            } else if (curModeCapture == 5) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_selected));
            } else if (curModeCapture == 6) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_selected));
            } else {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_selected));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_selected));
            }
        } else {
            //展示开始拍摄
            btn_start.setBackground(getResources().getDrawable(R.drawable.video_capturing));
            btn_start_lan.setBackground(getResources().getDrawable(R.drawable.video_capturing));
            if (curMode == 4) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_press));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_normal_press));
                btn_mode.setText(getResources().getString(R.string.capture_normal));
                tv_mode_lan.setText(getResources().getString(R.string.capture_normal));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_normal));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_normal));
            } else if (curMode == 5) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_press));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_auto_press));
                btn_mode.setText(getResources().getString(R.string.capture_auto));
                tv_mode_lan.setText(getResources().getString(R.string.capture_auto));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_auto));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_auto));
            } else if (curMode == 6) {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_press));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_motion_press));
                btn_mode.setText(getResources().getString(R.string.capture_motion));
                tv_mode_lan.setText(getResources().getString(R.string.capture_motion));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_motion));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_motion));
            } else {
                btn_set_capturemode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_press));
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_capture_timer_press));
                btn_mode.setText(getResources().getString(R.string.capture_timer));
                tv_mode_lan.setText(getResources().getString(R.string.capture_timer));
                btn_start.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_timer));
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_start_capture_timer));
            }
            // The recording sub-mode remembered while capture is active; 0, 1 and 2 have their own
            // drawables, and anything else shows the lapse one.
            int curModeRecord = W18DVToolApi.getDVCtrl().getCurModeRecord();
            //展示开始录制
            if (curModeRecord == 0) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_normal_selected));
            } else if (curModeRecord == 1) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_slow_selected));
            } else if (curModeRecord == 2) {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_loop_selected));
            } else {
                btn_set_videomode.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_selected));
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_btn_record_lapse_selected));
            }
        }

        // Appends the " ▼" marker to the mode button text; the contains check keeps it from being
        // appended twice.
        String modename = (String) btn_mode.getText();
        if (!modename.contains("▼")) {
            modename = modename + " ▼";
            btn_mode.setText(modename);
        }
    }
    //刷新底部
    private void refreshCountTime() {
        // While the device is busy, the counter strip is shown. Capture in modes 5 or 7 shows the
        // capture time truncated to an int, and recording shows the elapsed seconds formatted by
        // secToTime. When idle, the labels are cleared and the strip is hidden.
        if (W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()){
            if (W18DVToolApi.getDVCtrl().isCapturing()) {
                if (W18DVToolApi.getDVCtrl().getCurMode()==5||W18DVToolApi.getDVCtrl().getCurMode()==7){
                    tv_count_time.setText(""+(int)W18DVToolApi.getDVCtrl().getCaptureTime());
                    tv_count_time_lan.setText(""+(int)W18DVToolApi.getDVCtrl().getCaptureTime());
                }
            }
            if (W18DVToolApi.getDVCtrl().isRecording()) {
                iv_rec_icon.setVisibility(View.VISIBLE);
                iv_rec_icon_lan.setVisibility(View.VISIBLE);
                int time = W18DVToolApi.getDVCtrl().getRecordingTime();
                // The record icon blinks once per second of recording time: 10 s shows the red
                // drawable, 11 s the normal one, 12 s red again.
                if (time % 2 == 0) {
                    iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.fsv_prev_rec_red));
                    iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_rec_red));
                } else {
                    iv_rec_icon.setBackground(getResources().getDrawable(R.drawable.fsv_prev_rec_normal));
                    iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.fsv_prev_rec_normal));
                }
                tv_count_time.setText(GlobalParams.secToTime(time));
                tv_count_time_lan.setText(GlobalParams.secToTime(time));
            } else {
                iv_rec_icon.setVisibility(View.GONE);
                iv_rec_icon_lan.setVisibility(View.GONE);
            }
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.VISIBLE);
        } else {
            iv_rec_icon.setVisibility(View.GONE);
            tv_count_time.setText("");
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.GONE);
            tv_count_time_lan.setText("");
            iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.recording_icon_clear));
        }
        // The renderer ratio is checked against the mode here because a mode change ends in this
        // refresh. Recording needs width 16 and capture needs 4. For example, changing from mode 0
        // to mode 4 with width 16 resizes the portrait containers to 4:3, tells the renderer the
        // new ratio and reshows the preview 2 s later. The landscape container is not resized
        // here.
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        int ratioWidth = W18DVToolApi.getRenderViewRatioWidth();
        if ((curMode < 4 && ratioWidth != 16) || (curMode >= 4 && ratioWidth != 4)) {
            //录视频，ratiowidth为16，则摄像头为16：9比例模式
            //录影像，ratiowidth为4，则摄像头为4：3比例模式
            int ratioHeight = 9;
            if (curMode >= 4)   //图片模式
            {
                ratioWidth = 4;
                ratioHeight = 3;
            } else {
                ratioWidth = 16;
                ratioHeight = 9;
            }
            previewBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
            previewBgPorHeight = previewBgPorWidth * ratioHeight / ratioWidth;
            portraitParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
            portraitParams.width = previewBgPorWidth;
            portraitParams.height = previewBgPorHeight;
            parentView.setLayoutParams(portraitParams);

            previewStatusBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
            previewStatusBgPorHeight = previewStatusBgPorWidth * ratioHeight / ratioWidth;
            portraitStatusParams = (RelativeLayout.LayoutParams) parentStatusView.getLayoutParams();
            portraitStatusParams.width = previewStatusBgPorWidth;
            portraitStatusParams.height = previewStatusBgPorHeight;
            parentStatusView.setLayoutParams(portraitStatusParams);
            W18DVToolApi.changeVideoViewRatio(ratioWidth, ratioHeight);

            gHandler.sendEmptyMessageDelayed(MSG_SHOW_PARENTVIEW, 2*1000);
        }
    }
    //刷新存储容量
    private void refreshStorage() {
        // A total of zero or less shows "0G/0G", matching the initial text; otherwise the
        // remaining and total sizes are formatted and joined as "left/total" on both labels.
        long tfCardSizeLeft = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
        long tfCardSizeTotal = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
        String storage = "";
        if (tfCardSizeTotal <= 0)
        {
            storage = "0G/0G";
        }
        else {
            storage = GlobalParams.fileSizeLongToString(tfCardSizeLeft) + "/" + GlobalParams.fileSizeLongToString(tfCardSizeTotal);
        }
        tv_storage.setText(storage);
        tv_storage_lan.setText(storage);
    }
    //设置分辨率
    private void showSetResolutionDialog()
    {
        // Each call builds a fresh dialog in the shared gParamSelectDialog field. The list comes
        // from the "values" array and the title from the "name" field of the mode's resolution
        // info. A JSONException is printed and leaves the list null and the title empty, and the
        // dialog is still shown. The current resolution index is preselected.
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new FSVSetPageParamSelectDialog(this, R.style.normal_dialog);
        //根据当前不同模式，获取并设置分辨率
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        int curValue = W18DVToolApi.getDVCtrl().getModeResolutionValue(curMode);
        JSONObject obj = W18DVToolApi.getDVCtrl().getModeResolutionInfo(curMode);
        JSONArray lstParams = null;
        String title = "";
        try {
            lstParams = obj.getJSONArray("values");
            title = obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gParamSelectDialog.setLstParams(lstParams);
        gParamSelectDialog.setIndexSelected(curValue);
        gParamSelectDialog.setTitleText(title);
        gParamSelectDialog.setSetPageParamSelectCallback(new FSVSetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String curvalue, int index) {
                // 当前模式设置分辨率
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                // The mode is read again at click time, and the chosen index is written for that
                // mode.
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                W18DVToolApi.getDVCtrl().setModeResolutionValue(curMode, index);
                dismissSetResolutionDialog();
            }
        });
        gParamSelectDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was built but is
     * not showing keeps its reference.
     */
    private void dismissSetResolutionDialog()
    {
        if (gParamSelectDialog != null)
        {
            if (gParamSelectDialog.isShowing())
            {
                gParamSelectDialog.dismiss();
                gParamSelectDialog = null;
            }
        }
    }
    //设置参数(循环录制间隔、延时录制间隔、自动拍照间隔、感应拍照间隔、定时拍照间隔5种)
    private void showSetParamsDialog()
    {
        // Modes 2, 3, 5, 6 and 7 each map to their own info object and current value; the timer
        // buttons that open this dialog are visible only in those five modes (see refreshViewTop).
        // Other modes leave obj null and curValue 0. "values" and "name" are read the same way as
        // for resolution.
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new FSVSetPageParamSelectDialog(this, R.style.normal_dialog);
        //根据当前不同模式，获取并设置参数
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        int curValue = 0;
        JSONObject obj = null;
        JSONArray lstParams = null;
        String title = "";
        if (curMode == 2)
        {
            obj = W18DVToolApi.getDVCtrl().getRecordLoopTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getRecordLoopTimeValue();
        }
        else if (curMode == 3)
        {
            obj = W18DVToolApi.getDVCtrl().getRecordLapseTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getRecordLapseTimeValue();
        }
        else if (curMode == 5)
        {
            obj = W18DVToolApi.getDVCtrl().getCaptureAutoTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureAutoTimeValue();
        }
        else if (curMode == 6)
        {
            obj = W18DVToolApi.getDVCtrl().getCaptureMotionTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureMotionTimeValue();
        }
        else if (curMode == 7)
        {
            obj = W18DVToolApi.getDVCtrl().getCaptureTimerTimeInfo();
            curValue = W18DVToolApi.getDVCtrl().getCaptureTimerTimeValue();
        }

        try {
            lstParams = obj.getJSONArray("values");
            title = obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gParamSelectDialog.setLstParams(lstParams);
        gParamSelectDialog.setIndexSelected(curValue);
        gParamSelectDialog.setTitleText(title);
        gParamSelectDialog.setSetPageParamSelectCallback(new FSVSetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String curvalue, int index) {
                // Shows loading, then writes the chosen index through the setter that matches the
                // mode read at click time, using the same mode-to-setter mapping as the one used
                // to fill the dialog.
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                if (curMode == 2)
                {
                    W18DVToolApi.getDVCtrl().setRecordLoopTimeValue(index);
                }
                else if (curMode == 3)
                {
                    W18DVToolApi.getDVCtrl().setRecordLapseTimeValue(index);
                }
                else if (curMode == 5)
                {
                    W18DVToolApi.getDVCtrl().setCaptureAutoTimeValue(index);
                }
                else if (curMode == 6)
                {
                    W18DVToolApi.getDVCtrl().setCaptureMotionTimeValue(index);
                }
                else if (curMode == 7)
                {
                    W18DVToolApi.getDVCtrl().setCaptureTimerTimeValue(index);
                }
                dismissSetParamsDialog();
            }
        });
        gParamSelectDialog.show();
    }

    /**
     * Uses the same gParamSelectDialog field as the resolution dialog, so either dismiss method
     * closes whichever of the two is open.
     */
    private void dismissSetParamsDialog()
    {
        if (gParamSelectDialog != null)
        {
            if (gParamSelectDialog.isShowing())
            {
                gParamSelectDialog.dismiss();
                gParamSelectDialog = null;
            }
        }
    }
    //录影像/录视频模式选择
    private void showModeSetDialog(boolean isVideo)
    {
        // isVideo is true from the video-mode button and from btn_mode, false from the
        // capture-mode button. The current mode is passed so the dialog can mark it.
        if (gModeSelectDialog != null)
        {
            if (gModeSelectDialog.isShowing())
            {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }

        gModeSelectDialog = new FSVAllModeSelectDialog(FSVPreviewActivity.this, R.style.normal_dialog);
        gModeSelectDialog.setMode(isVideo, W18DVToolApi.getDVCtrl().getCurMode());
        gModeSelectDialog.setModeSelectCallback(new FSVAllModeSelectDialog.ModeSelectCallback() {
            @Override
            public void respSelectMode(int mode) {
                // The dialog is closed before anything else. Picking the mode already active ends
                // here without showing loading.
                dismissModeSetDialog();
                if (W18DVToolApi.getDVCtrl().getCurMode() == mode)
                {
                    return;
                }
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                //判断是否拍照模式，且画面大小是否跟当前16:9匹配
                int curRatioWidth = W18DVToolApi.getRenderViewRatioWidth();
                if (mode <= 3 && curRatioWidth != 16)
                {
                    //当前为拍照模式，容器黑屏
                    gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
                }
                else if (mode > 3 && curRatioWidth != 4)
                {
                    //比例不匹配，容器黑屏
                    gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
                }
                // The mode change is only requested here; the screen updates when the device's
                // refresh broadcast arrives.
                W18DVToolApi.getDVCtrl().changeMode(mode);
            }
        });
        gModeSelectDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing, but always drops the reference, so the next show
     * starts from a new instance.
     */
    private void dismissModeSetDialog()
    {
        if (gModeSelectDialog != null)
        {
            if (gModeSelectDialog.isShowing())
            {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
    }

    /**
     * Scales the input to 200 by 200 and draws an opaque anti-aliased circle of radius 100 centred
     * at (100, 100). The bitmap is then drawn with SRC_IN, which keeps its pixels only where the
     * circle already has alpha. The result is a round crop with transparent corners. The centre
     * uses width/2 for both axes, which relies on the square size.
     */
    private Bitmap drawCircleView02(Bitmap bitmap) {
        //先缩放原图
        int width = 200;
        int height = 200;
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        //创建与缩放后等大小的BitMap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);

        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmap, 0, 0, paint);
        return output;
    }

    //显示拍摄画面缩略图
    private void respShotcutReturn(String shotCutLocalPath)
    {
        // Decodes the image file at the path sent in the type 49161 broadcast and passes it to the
        // round crop.
        drawCircleView02(BitmapFactory.decodeFile(shotCutLocalPath));
    }

    private void clickBack()
    {
        // Each press cancels the pending reset first, so the 3 s window restarts at every press.
        if (gHandler.hasMessages(MSG_CLEAR_CLICKBACK))
        {
            gHandler.removeMessages(MSG_CLEAR_CLICKBACK);
        }
        gCntClickBack++;
        // The second press inside the window stops the stream and posts MSG_DEV_LOST, which leads
        // to the connect screen. The first press only shows the "press twice" toast and arms the
        // reset after 3*1000 = 3000 ms. Any later count just re-arms the reset.
        if (gCntClickBack == 2)
        {
            showLoadingDialog(); //断开WiFi的loading
			W18DVToolApi.stopVideoStream();
            gHandler.sendEmptyMessage(MSG_DEV_LOST);
        }
        else if (gCntClickBack == 1)
        {
            ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.press_twice_exit));
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3*1000);
        }
        else
        {
            gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3*1000);
        }
    }

    /******************************************Update battery view**************************************************/
    private void startRefreshBatteryInfo()
    {
        // Asks for the battery state at once; the answer is expected through the type 49164
        // broadcast. The next poll is scheduled 60000 ms later.
        W18DVToolApi.getDVCtrl().reqBatteryInfo();
        gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO, REFRESH_BATTERY_INFO_FREQ);
    }

    private void refreshBatteryInfo()
    {
        // -2 hides both battery icons and leaves the text as it is. -1 shows the charged drawable
        // with empty text. 0–33 selects low, 34–89 mid and 90–100 full, each followed by the
        // percent text; for example 50 selects mid and shows "50%". Any other value keeps the
        // previous drawable but still prints the number with "%".
        int info = W18DVToolApi.getDVCtrl().getBatteryInfo();
        if (info == -2)
        {
            iv_battery.setVisibility(View.GONE);
            iv_battery_lan.setVisibility(View.GONE);
			return;
        }
        if (info == -1)
        {
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_charged));
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_charged));
            iv_battery_lan.setVisibility(View.VISIBLE);
            tv_battery.setText("");
            return;
        }
        else if (info >= 0&&info<=33)
        {
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_low));
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_low));
        }
        else if (info >= 34&&info<=89)
        {
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_mid));
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_mid));
        }
        else if (info >= 90 && info <= 100)
        {
            iv_battery.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_full));
            iv_battery_lan.setBackgroundDrawable(getDrawable(R.drawable.fsv_prev_battery_full));
        }
        tv_battery.setText(info+"%");
        tv_battery.setVisibility(View.VISIBLE);
        iv_battery.setVisibility(View.VISIBLE);
        iv_battery_lan.setVisibility(View.VISIBLE);
    }
    /******************************************-Update battery view-**************************************************/

    @Override
    public void onClick(View v) {
        // Single click dispatcher for both layouts. While the device is recording or capturing,
        // every action except back, start and the landscape tap shows the device_busy toast
        // instead of running.
        int id = v.getId();
        if (id == R.id.btn_back)
        {
            clickBack();
        }
        else if (id == R.id.btn_set_resolution //点击设置分辨率
                || id == R.id.btn_set_resolution_lan
                || id == R.id.btn_set_resolution2)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                showSetResolutionDialog();
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.btn_settime_lan
                || id == R.id.btn_settime) //设置参数
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                showSetParamsDialog();
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.btn_set_videomode_lan
                || id == R.id.btn_set_videomode)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                showModeSetDialog(true);
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.btn_set_capturemode_lan
                || id == R.id.btn_set_capturemode)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                showModeSetDialog(false);
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.btn_start_lan
                || id == R.id.btn_start)
        {
            GLog.d(TAG, "onclick start!");
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                // launch result 0 shows loading until the next refresh; -11, -13 and -14 show the
                // busy, no-card and storage-not-enough toasts. Any other result shows nothing.
                int value = W18DVToolApi.getDVCtrl().launch();
                if (value == 0) {
                    W18DVToolApi.getDVCtrl().getCurMode();
                    showLoadingDialog();
                } else if (value == -11) {
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
                } else if (value == -13) {
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
                } else if (value == -14) {
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.storage_not_enough));
                }
            }
            else {
                // While busy the same button aborts. -11 shows the busy toast; any other result
                // shows loading until the refresh arrives.
                if (W18DVToolApi.getDVCtrl().abort() == -11)
                {
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
                }
                else {
                    W18DVToolApi.getDVCtrl().getCurMode();
                    showLoadingDialog();
                }
            }
        }
        else if (id == R.id.btn_goset)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                FSVSettingActivity.enterFromActivity(this, true);
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.btn_gofile)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()))
            {
                // The file screen needs a card; a total of zero or less keeps the user here with
                // the no-card toast. Otherwise this screen finishes, and onDestroy removes the
                // disconnect timer that onStop posts.
                if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0)
                {
                    ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
                    return;
                }
                startActivity(new Intent(FSVPreviewActivity.this, FSVFileActivity.class));
                finish();
            }
            else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
        else if (id == R.id.previewbg_lanscape)
        {
            GLog.d(TAG, "onclick previewbg lanscape~~~");
            //点击显示/隐藏 模式选择状态
            if (rl_lan_bg_options.getVisibility() == View.GONE) {
                rl_lan_bg_options.setVisibility(View.VISIBLE);
            } else {
                rl_lan_bg_options.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.btn_mode)
        {
            if (!(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing())) {
                showModeSetDialog(true);
            } else {
                ToastUtil.showToast(FSVPreviewActivity.this, getResources().getString(R.string.device_busy));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shows loading and stops the stream before swapping layouts. Orientations other than
        // landscape or portrait leave the layout and isPortrait unchanged, but the stream is still
        // restarted.
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);
        showLoadingDialog();
        W18DVToolApi.stopVideoStream();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            isPortrait = false;
            bgPortrait.setVisibility(View.GONE);
            bgLanscape.setVisibility(View.VISIBLE);
            rl_lan_bg_options.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            isPortrait = true;
            bgPortrait.setVisibility(View.VISIBLE);
            bgLanscape.setVisibility(View.GONE);
        }
        // Any pending rebind is removed and a new one is posted 2*1000 = 2000 ms later, so several
        // quick rotations lead to one rebind with the final orientation.
        if (gHandler.hasMessages(MSG_CHANGE_ORIENTATION))
        {
            gHandler.removeMessages(MSG_CHANGE_ORIENTATION);
        }
        gHandler.sendEmptyMessageDelayed(MSG_CHANGE_ORIENTATION, 2*1000);
    }

    /***************************************--broadcast--********************************************/
    private void unregisterBroadcastReceiver() {
        // unregisterReceiver is called only for a receiver this activity created, and the field is
        // cleared so a second call does nothing.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }
    private void registerBroadcastReceiver() {
        // The receiver object is reused across starts. Each call registers it for the single
        // action "W18RTNMSG".
        if (gBroadcastReceiver == null)
        {
            /** 通过W18RTNMSG广播接收返回事件 **/
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The event arrives as a JSON string in the "rtnMsg" extra. A JSONException is
                    // printed and the event dropped. The raw string is logged after the switch.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject jsonObject = new JSONObject(rtnMsg);
                        int type = jsonObject.getInt("type");
                        // Each known type is forwarded to gHandler: 8196 to device lost, 53000 to
                        // refresh, 49161 to shortcut, 49162 to card info, 53266 to stream shown
                        // and 49164 to battery. Unknown types are ignored.
                        switch (type) {
                            case 8196:
                                gHandler.sendEmptyMessage(MSG_DEV_LOST);
                                break;
                            case 53000:
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                gHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                                break;
                            case 49161:
                                // getString throws when "shotcut_path" is missing, so no shortcut
                                // message is posted for that event.
                                String shotcutPath = jsonObject.getString("shotcut_path");
                                Message msg = gHandler.obtainMessage();
                                msg.what = MSG_SHOTCUT_RTN;
                                msg.obj = shotcutPath;
                                gHandler.sendMessage(msg);
                                break;
                            case 49162:
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            case 53266:
                                gHandler.sendEmptyMessage(MSG_VIDEO_STREAM_SHOW);
                                break;
                            case 49164:
                                gHandler.sendEmptyMessage(MSG_REFRESH_BATTERY_INFO_RESP);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, rtnMsg);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // From Android 13 on, registration uses the not-exported flag. Older versions require the
        // app's signature permission of the sender.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(gBroadcastReceiver, intentFilter, GlobalParams.RECEIVER_PERMISSION, null);
        }
    }
    /***************************************-broadcast-********************************************/
}
