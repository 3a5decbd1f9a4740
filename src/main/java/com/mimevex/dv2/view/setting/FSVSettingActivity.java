/*
 * Builds the device settings screen. It reads the grouped settings data and the current work mode
 * from W18DVToolApi, merges the current mode's group and the shared group into one list for
 * FSVSettingListAdapter, and opens a picker or confirm dialog when a row is tapped. Chosen values,
 * time sync, card format, reset and mode changes go to the device controller, and a loading dialog
 * stays up while a reply is awaited. Replies arrive as "W18RTNMSG" broadcasts, which the receiver
 * turns into Handler messages, so the list refresh, loading dismissal and device-lost exit all run
 * through handleMessage. The receiver lives only between onStart and onStop, and static flags set
 * by enterFromActivity decide where the back button returns.
 */
package com.mimevex.dv2.view.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.widget.FSVAllModeSelectDialog;
import com.mimevex.dv2.widget.FSVConfirmDialog;
import com.mimevex.dv2.widget.FSVSetPageParamSelectDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dialog field holds at most one instance: its show method dismisses and clears any earlier
 * one before building a new one, and the dialog's callbacks dismiss it before acting.
 */
public class FSVSettingActivity extends Activity implements
        View.OnClickListener {
    private final String TAG = "FSVSettingActivity";

    Button btn_back;

    Button btn_exit;

    ListView lst_setting;

    FSVSettingListAdapter adapter;

    /**
     * Static, so the value set by enterFromActivity is shared by every instance of this screen and
     * stays until the next call.
     */
    private static boolean isFromFinish = true;

    private static boolean isFromConnect = false;

    /**
     * Starts true, so a screen launched without enterFromActivity returns to the preview screen
     * from the back button.
     */
    private static boolean isFromPreview = true;

    FSVConfirmDialog gDialogConfirmFormat;

    FSVConfirmDialog gDialogConfirmReset;

    FSVAllModeSelectDialog gModeSelectDialog;

    FSVSetPageParamSelectDialog gSetParamDialog;

    Button btn_title;

    LoadingDialog dialog;

    /**
     * Set just before a mode change is requested. updateSettingItems rebuilds the rows only while
     * it is true and then clears it, so ordinary value-change replies only redraw the existing
     * rows.
     */
    boolean isChangeMode = false;

    /**
     * Created once and reused across onStart/onStop cycles; null means it is not registered.
     */
    private BroadcastReceiver gBroadcastReceiver;

    /**
     * Message codes for gHandler; they only need to differ from each other. MSG_LOADING_DISMISS
     * also serves as the loading timeout.
     */
    private final int MSG_UPDATE_LIST = 0xA001;

    private final int MSG_LOADING_SHOW = 0xA004;

    private final int MSG_LOADING_DISMISS = 0xA005;

    private final int MSG_DEVICE_LOST = 0xA006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fsv);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);

        lst_setting = (ListView) findViewById(R.id.lst_settings);

        btn_title = findViewById(R.id.btn_title);
        // The mode is read before the data so the title and the chosen group agree. For example,
        // mode 5 gives the capture_auto label and group 5 of the data.
        int nowMode = W18DVToolApi.getDVCtrl().getCurMode();
        JSONArray lstSetting = W18DVToolApi.getAllSetData();
        btn_title.setText(getModeString(nowMode) + " " + "\u25BC");
        btn_title.setOnClickListener(this);

        try {
            // When the first element is itself an array, the data is grouped by mode and gets
            // merged. With nine or more groups and mode 2, the rows are group 2's items followed
            // by group 8's items. With fewer groups than nowMode + 1, only group 8 (if present) is
            // shown. An empty array makes get(0) throw, which is caught and leaves the data as it
            // came.
            if (lstSetting.get(0) instanceof JSONArray) {
                JSONArray itemData = new JSONArray();
                int nCurModeSize = lstSetting.length();
                // 当前设备工作模式
                if (nCurModeSize > nowMode) {
                    JSONArray subItem = (JSONArray) lstSetting.get(nowMode);
                    for (int i = 0; i < subItem.length(); i++) {
                        itemData.put(subItem.get(i));
                    }
                }
                // add SHARED
                if (nCurModeSize >= 9) {
                    JSONArray subItem = (JSONArray) lstSetting.get(8);
                    for (int i = 0; i < subItem.length(); i++) {
                        itemData.put(subItem.get(i));
                    }
                }
                // If the first element is not an array, the original flat array is used as-is.
                lstSetting = itemData;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new FSVSettingListAdapter(this, lstSetting);
        lst_setting.setAdapter(adapter);
        // Positions map straight to adapter items, so onItemClickOption reads the same JSONObject
        // the row was drawn from.
        lst_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {

                GLog.d(TAG, "onItemClick position:" + position);
                onItemClickOption(position);
            }
        });
    }

    /**
     * Maps modes 0 to 7 to their labels; any other value, including negative ones, falls back to
     * the normal-record label.
     */
    private String getModeString(int nowMode) {
        String strMode = getResStrByID(R.string.record_normal);
        if (nowMode == 0) {
            strMode = getResStrByID(R.string.record_normal);
        } else if (nowMode == 1) {
            strMode = getResStrByID(R.string.record_slow);
        } else if (nowMode == 2) {
            strMode = getResStrByID(R.string.record_loop);
        } else if (nowMode == 3) {
            strMode = getResStrByID(R.string.record_fast);
        } else if (nowMode == 4) {
            strMode = getResStrByID(R.string.capture_normal);
        } else if (nowMode == 5) {
            strMode = getResStrByID(R.string.capture_auto);
        } else if (nowMode == 6) {
            strMode = getResStrByID(R.string.capture_motion);
        } else if (nowMode == 7) {
            strMode = getResStrByID(R.string.capture_timer);
        }
        return strMode;
    }

    private String getResStrByID(int res_id) {
        return getResources().getString(res_id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back target comes from the static flags, with preview checked first. Both flags are
        // false only when enterFromActivity was given some other activity or null.
        if (id == R.id.btn_back) {
            Intent intent = null;
            if (isFromPreview) {
                intent = new Intent(FSVSettingActivity.this,
                        FSVPreviewActivity.class);
            } else if (isFromConnect) {
                intent = new Intent(FSVSettingActivity.this,
                        FSVConnectActivity.class);
            }
            startActivity(intent);
            finish();
        } else if (id == R.id.btn_exit) {
            showConfirmExitDialog();
        } else if (id == R.id.btn_title) {
            showModeSetDialog(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means replies that arrive while the screen
        // is stopped are not received.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets the static return flags before starting this screen, then finishes the caller only when
     * isFromFinish is true. A null activity clears both flags and returns without starting
     * anything.
     */
    public static void enterFromActivity(Activity activity, boolean isFromFinish) {
        isFromConnect = false;
        isFromPreview = false;
        if (activity == null) {
            return;
        } else if (activity instanceof FSVConnectActivity) {
            isFromConnect = true;
        } else if (activity instanceof FSVPreviewActivity) {
            isFromPreview = true;
        }
        Intent intent = new Intent(activity, FSVSettingActivity.class);
        activity.startActivity(intent);
        FSVSettingActivity.isFromFinish = isFromFinish;
        if (isFromFinish) {
            activity.finish();
        }
    }

    /**
     * Dispatches on the row's "tag": card info is ignored, time tags sync at once, format and
     * reset ask for confirmation, and every other tag opens a picker chosen by "type". "name",
     * "values" and "tag" are all read first, so a row lacking any of them throws, is caught, and
     * does nothing, even if it would have been ignored anyway.
     */
    private void onItemClickOption(int position) {
        try {
            JSONObject jsonObject = (JSONObject) adapter.getItem(position);

            String text = jsonObject.getString("name");
            JSONArray subs = jsonObject.getJSONArray("values");
            String tag = jsonObject.getString("tag");
            if (tag.equals("tfcard_info")) {
                return;
            } else if (tag.equals("date_time") || tag.equals("ml_device_time_config")) {
                // The success toast is shown right after the call, without waiting for a device
                // reply.
                W18DVToolApi.getDVCtrl().syncDeviceTime();
                ToastUtil.showToast(this, getResources().getString(R.string.set_success));
            } else if (tag.equals("format") || tag.equals("ml_device_format")) {
                // format sdcard
                showConfirmFormatDialog();
            } else if (tag.equals("reset") || tag.equals("ml_device_resetfactory")) {
                // reset device
                showConfirmResetDialog();
            } else {
                // Type 0 offers the row's own "values". Type 1 is an on/off switch whose options
                // are built here, so index 0 is "Off" and 1 is "On". Any other type does nothing.
                int settingType = jsonObject.getInt("type");
                if (settingType == 0) {
                    // A negative index from the controller is treated as the device not supporting
                    // this setting, so no dialog opens.
                    int selectIndex = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    if (selectIndex < 0) {
                        ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));
                    } else {
                        showSetParamDialog(text, tag, subs, selectIndex);
                    }
                } else if (settingType == 1) {
                    JSONArray subs1 = new JSONArray();
                    subs1.put("Off");
                    subs1.put("On");
                    int selectIndex = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    if (selectIndex < 0) {
                        ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));

                    } else {
                        showSetParamDialog(text, tag, subs1, selectIndex);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker hands back the tag and the chosen index. The dialog is closed before the request
     * goes out, so the loading dialog shown by reqParamSet is the only one on screen.
     */
    private void showSetParamDialog(String title, String tag, JSONArray lstParams, int indexSelected) {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
        gSetParamDialog = new FSVSetPageParamSelectDialog(this, R.style.normal_dialog);
        gSetParamDialog.setTitleText(title);
        gSetParamDialog.setTag(tag);
        gSetParamDialog.setLstParams(lstParams);
        gSetParamDialog.setIndexSelected(indexSelected);
        gSetParamDialog.setSetPageParamSelectCallback(new FSVSetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String tag, int selectedIndex) {
                dismissSetParamDialog();
                reqParamSet(tag, selectedIndex);
            }
        });
        gSetParamDialog.show();
    }

    private void dismissSetParamDialog() {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
    }

    /**
     * For the wireless tag only index 0 does anything: it calls setWifiOff. Other indexes send
     * nothing and show no loading dialog. Every other tag is sent with setSetValue and waits
     * behind the loading dialog until a reply or the timeout.
     */
    private void reqParamSet(String tag, int selectedIndex) {
        if (tag.equals("ml_device_wireless")) {
            if (selectedIndex == 0) {
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().setWifiOff();
            }
        } else {
            showLoadingDialog();
            W18DVToolApi.getDVCtrl().setSetValue(tag, selectedIndex);
        }

    }

    /**
     * Replaces any existing loading dialog with a new non-cancellable one and queues
     * MSG_LOADING_DISMISS ten seconds later, so the screen is not blocked forever if no reply
     * comes.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(FSVSettingActivity.this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 10000);
    }

    /**
     * Called both by the timeout message and by reply handling. Removing the pending timeout keeps
     * it from firing after a reply has already closed the dialog.
     */
    private void dismissLoadingDialog() {
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Returns the app name followed by "  V" and the package versionName, or an empty string if
     * the package lookup throws.
     */
    private String getVersioName() {
        String versioname = "";
        try {
            versioname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versioname = getResources().getString(R.string.app_name) + "  V" + versioname;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioname;
    }

    private void showConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
        gDialogConfirmReset = new FSVConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmReset.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmReset.setContentTxt(getResources().getString(R.string.makesure_reset));
        gDialogConfirmReset.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmReset.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmReset.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
            }
        });
        // Confirming closes this dialog, shows the loading dialog, then asks the controller to
        // reset. The loading dialog stays until a reply message or the timeout dismisses it.
        gDialogConfirmReset.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().resetDevice();
            }
        });
        gDialogConfirmReset.show();
    }

    private void dismissConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
    }

    private void showConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
        gDialogConfirmFormat = new FSVConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmFormat.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmFormat.setContentTxt(getResources().getString(R.string.makesure_format));
        gDialogConfirmFormat.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmFormat.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmFormat.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
            }
        });
        // Same order as reset: close, show loading, then send the format request.
        gDialogConfirmFormat.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().formatDeviceCard();
            }
        });
        gDialogConfirmFormat.show();
    }

    private void dismissConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
    }

    /**
     * Uses the same field as the format confirmation, so only one of the two can be open at a
     * time.
     */
    private void showConfirmExitDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
        gDialogConfirmFormat = new FSVConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmFormat.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmFormat.setContentTxt(getResources().getString(R.string.makesure_exit));
        gDialogConfirmFormat.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmFormat.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmFormat.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmExitDialog();
            }
        });
        // Confirming ends the whole app process at once, without finishing activities or closing
        // dialogs first.
        gDialogConfirmFormat.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Process.killProcess(Process.myPid());
            }
        });
        gDialogConfirmFormat.show();
    }

    private void dismissConfirmExitDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
    }

    /**
     * The parameter shadows the static isFromPreview field and is passed to the dialog; the title
     * button always passes false.
     */
    private void showModeSetDialog(boolean isFromPreview) {
        if (gModeSelectDialog != null) {
            if (gModeSelectDialog.isShowing()) {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
        gModeSelectDialog = new FSVAllModeSelectDialog(this, R.style.normal_dialog);
        gModeSelectDialog.setMode(isFromPreview, W18DVToolApi.getDVCtrl().getCurMode());
        gModeSelectDialog.setModeSelectCallback(new FSVAllModeSelectDialog.ModeSelectCallback() {
            @Override
            public void respSelectMode(int selectedMode) {
                dismissModeSetDialog();
                int oldMode = W18DVToolApi.getDVCtrl().getCurMode();
                // Picking the current mode again sends nothing. Otherwise the loading dialog is
                // queued through gHandler, and isChangeMode is set before changeMode is called, so
                // the MSG_UPDATE_LIST caused by the reply rebuilds the rows for the new mode.
                if (oldMode != selectedMode) {
                    gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                    isChangeMode = true;
                    W18DVToolApi.getDVCtrl().changeMode(selectedMode);
                }
            }
        });
        gModeSelectDialog.show();
    }

    private void dismissModeSetDialog() {
        if (gModeSelectDialog != null) {
            if (gModeSelectDialog.isShowing()) {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
    }

    /**
     * Uses the same grouping and shared-group rule as onCreate but swaps the adapter's data
     * instead of creating a new adapter. If the first element is not an array, the rows stay as
     * they were; the title is updated either way.
     */
    private void updateSettingItems() {
        if (isChangeMode) {
            int nowMode = W18DVToolApi.getDVCtrl().getCurMode();
            JSONArray lstSetting = W18DVToolApi.getAllSetData();
            btn_title.setText(getModeString(nowMode) + " " + "\u25BC");
            try {
                if (lstSetting.get(0) instanceof JSONArray) {
                    JSONArray itemData = new JSONArray();
                    int nCurModeSize = lstSetting.length();
                    // 当前设备工作模式
                    if (nCurModeSize > nowMode) {
                        JSONArray subItem = (JSONArray) lstSetting.get(nowMode);
                        for (int i = 0; i < subItem.length(); i++) {
                            itemData.put(subItem.get(i));
                        }
                    }
                    // add SHARED
                    if (nCurModeSize >= 9) {
                        JSONArray subItem = (JSONArray) lstSetting.get(8);
                        for (int i = 0; i < subItem.length(); i++) {
                            itemData.put(subItem.get(i));
                        }
                    }
                    adapter.setLstParams(itemData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared even when parsing failed, so a later update message does not retry the
            // rebuild.
            isChangeMode = false;
        }
    }

    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    /**
     * The receiver object is reused when it already exists, and each call builds a fresh
     * IntentFilter for the single action "W18RTNMSG".
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The payload is a JSON string in the "rtnMsg" extra whose integer "type"
                    // selects the action. Intents without it are dropped, and unknown types or bad
                    // JSON are only logged.
                    String data = intent.getStringExtra("rtnMsg");
                    if (data == null) {
                        return;
                    }
                    try {
                        JSONObject jObj = new JSONObject(data);
                        int msgType = jObj.getInt("type");
                        switch (msgType) {
                            case 8196:
                            case 49163:
                                // device disconnect
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                            // These types trigger a list refresh, which also closes the loading
                            // dialog started by a setting or mode change.
                            case 49162:
                            case 53000:
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                gHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, data);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // RECEIVER_NOT_EXPORTED (from API 33), or the app's signature permission before it, keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, intentFilter, GlobalParams.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Created as a field while the activity is built, so it is bound to the main thread. Messages
     * are handled there, where the views and dialogs may be touched.
     */
    Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                // updateSettingItems changes the data only after a mode change;
                // notifyDataSetChanged then redraws the rows in every case.
                case MSG_UPDATE_LIST:
                    updateSettingItems();
                    adapter.notifyDataSetChanged();
                    dismissLoadingDialog();
                    break;
                case MSG_DEVICE_LOST:
                    // Unregisters first so no further replies are handled while finishing. The
                    // later onStop call then finds the field null and does nothing.
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    ToastUtil.showToast(FSVSettingActivity.this,
                            getResources().getString(R.string.device_lost));
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The hardware back key always returns to the preview screen, ignoring the flags used by
        // the on-screen back button. Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(FSVSettingActivity.this,
                    FSVPreviewActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
