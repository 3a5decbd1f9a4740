/*
 * Shows a summary screen for a connected camera: product type, software version, card and phone
 * storage, and photo and video counts, with rows that open the file list. onCreate fills in device
 * details, shows a loading dialog, registers a broadcast receiver and, 500 ms later, asks the
 * device to refresh its file data. The receiver turns each broadcast type into a message for
 * gHandler, so all UI work runs on the main thread. On success the handler counts files in
 * refreshFileList, and about a second later it clears gIsLoadingList and closes the dialog.
 */
package com.mimevex.dv2.view.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back button and both category rows, told apart by view id.
 */
public class FSVExplorerActivity extends Activity implements View.OnClickListener {

    private final String TAG = "FSVExplorerActivity";
    // -- 控件对象
    private Button btn_back;
    private TextView tv_cnt_photo, tv_cnt_video;
    private TextView tv_local_storage, tv_cam_storage, tv_product_type, tv_soft_version;
    private LinearLayout item_photo, item_video;

    /**
     * When a refresh succeeds, gCnt_total takes the device's file count and gCnt_now is reset to
     * 0, then set to the number of entries the listing returned.
     */
    private int gCnt_total = 0, gCnt_now = 0;
    /**
     * True from the start of refreshFileList until MSG_LOADING_LIST_END is handled. While it is
     * true, taps on the back button are ignored; during the wait before the refresh result arrives
     * it is still false.
     */
    private boolean gIsLoadingList = false;

    // -- 广播接收器
    private BroadcastReceiver gBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_fsv);
        //--
        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        //--
        tv_cnt_photo = (TextView) this.findViewById(R.id.tv_cnt_photo);
        tv_cnt_video = (TextView) this.findViewById(R.id.tv_cnt_video);

        tv_local_storage = (TextView) this.findViewById(R.id.tv_local_storage);
        tv_cam_storage = (TextView) this.findViewById(R.id.tv_cam_storage);

        tv_product_type = (TextView) this.findViewById(R.id.tv_product_type);
        tv_soft_version = (TextView) this.findViewById(R.id.tv_soft_version);
        //--
        item_photo = (LinearLayout) this.findViewById(R.id.item_photo);
        item_photo.setOnClickListener(this);
        item_video = (LinearLayout) this.findViewById(R.id.item_video);
        item_video.setOnClickListener(this);
        //--
        DVCtrlApi dvctrl = W18DVToolApi.getDVCtrl();
        try {
            // Any exception here, such as a missing key or a value that is not a String, skips the
            // rest of the block. If the product type read fails, the version and card fields keep
            // their layout defaults.
            JSONObject devInfo =W18DVToolApi.getDevInfos();
            //--
            String productType = (String) devInfo.get("producttype");
            tv_product_type.setText(productType);
            //--
            String softwareVersion = (String) devInfo.get("softwareversion");
            tv_soft_version.setText(softwareVersion);
            //--
            String devType = (String) devInfo.get("devType");
            long tfSizeFree = dvctrl.getTFCardSizeLeft();  // TFCARD FREE SIZE
            long tfSizeTotal = dvctrl.getTFCardSizeTotal();  // TFCARD TOTAL SIZE
            // A total of zero or less is treated as no card, so a fixed text is shown instead of
            // formatting the sizes.
            if (tfSizeTotal <= 0) {
                tv_cam_storage.setText("0G/0G");

            } else {
                // Free space comes first, then total, for example "free/total" in the format
                // fileSizeLongToString produces.
                tv_cam_storage.setText(GlobalParams.fileSizeLongToString(tfSizeFree) + "/" + GlobalParams.fileSizeLongToString(tfSizeTotal));
            }
        } catch (Exception e) {
        }
        //--
        tv_local_storage.setText(GlobalParams.getSDAvailableSize()+"/"+GlobalParams.getSDTotalSize());
        //--
        showLoadingDialog();
        // The receiver is registered before the refresh request and stays until onDestroy. The
        // result arrives only as broadcast type 52995 or 52996, so a reply sent while no receiver
        // is registered, even with the screen in the background, would be lost and the loading
        // dialog would stay up.
        registerBroadcastReceiver(); //  注册广播接收器
        // The request is posted rather than made directly, so it runs on the main thread after
        // onCreate returns and the receiver is already in place.
        gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500); // 延迟获取文件信息
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This can follow an earlier unregister from the device-lost or card-removed paths; the
        // null check turns that second call into a no-op.
        unregisterBroadcastReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes at once. Unlike btn_back, it does not check
        // gIsLoadingList and does not start FSVConnectActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是返回键
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread from the success message. Files are counted by a case-insensitive
     * substring match on the name, so "IMG_01.jpg" counts as a photo and "a.mp4.jpg" counts as a
     * video, because the MP4 test comes first. Names matching neither are counted in neither
     * total.
     */
    private void refreshFileList(){
        gIsLoadingList = true;
        JSONArray arrFiles = W18DVToolApi.getAllFilesOrderByTimeDESC();
        // This counts every entry, including ones skipped below for having no readable name.
        gCnt_now = arrFiles.length();
        int cnt_pic = 0, cnt_video = 0;
        for(int i = 0; i < arrFiles.length(); i++){
            String name = "";
            try {
                // An entry that is not a JSONObject, or whose "name" is missing or not a String,
                // throws here and is skipped.
                JSONObject item = (JSONObject) arrFiles.get(i);
                name = (String) item.get("name");
            } catch (Exception e) {
                continue;
            }
            if(name.toUpperCase().contains(".MP4")){
                cnt_video++;
            }else if(name.toUpperCase().contains(".JPG")){
                cnt_pic++;
            }
        }
        //--
        tv_cnt_photo.setText(""+cnt_pic);
        tv_cnt_video.setText(""+ cnt_video);

        // The counts are already shown; the dialog stays up about one more second until the end
        // message clears the loading flag.
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);

        GLog.d(TAG, "files - data \n " + arrFiles.toString());
    }

    /**
     * Each code is a distinct `what` value for gHandler, so one switch can route messages posted
     * from onCreate, the receiver and refreshFileList.
     */
    private final int MSG_LOADING_LIST_END = 0xB002, MSG_SHOW_TOAST = 0xB003, MSG_REFRESH_FILE_SYS_SUCC = 0xB00C;
    private final int MSG_LOADING_SHOW = 0xA004, MSG_LOADING_DISMISS = 0xA005, MSG_HANDLE_DEL_OPTION = 0xB00D, MSG_DEVICE_LOST = 0xB00E, MSG_UPDATE_TFCARD_INFO = 0xB00F;
    private final int MSG_REFRESH_FILE_SYS_FAIL = 0xB010;
    private final int MSG_REFRESH_FILE_DATA = 0xB011;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds it. Field initialisers
     * run on the main thread, so every case below can touch views.
     */
    private Handler gHandler  = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            //--
            switch (msg.what) {
                case MSG_REFRESH_FILE_SYS_SUCC: //    刷新文件系统完成
                    // Both counters are logged before refreshFileList replaces gCnt_now with the
                    // listing length.
                    gCnt_total = W18DVToolApi.getAllFileCount();
                    gCnt_now = 0;
                    GLog.d(TAG, "W18_TYPE_REFRESH_FILE_SYS_SUCCESS --- gCnt_now:" + gCnt_now + " gCnt_Total:" + gCnt_total);
                    refreshFileList();
                    break;

                case MSG_REFRESH_FILE_SYS_FAIL: //  刷新文件系统失败
                    dismissLoadingDialog();
                    // showToast posts a further message, so the toast appears after this message
                    // finishes, once the dialog is already gone.
                    showToast(getResources().getString(R.string.empty_floder));
                    break;

                case MSG_UPDATE_TFCARD_INFO:
                    DVCtrlApi dvctrl = W18DVToolApi.getDVCtrl();
                    long tfsize_total = dvctrl.getTFCardSizeTotal();
                    // A total of zero or less after a card-info broadcast is taken to mean the
                    // card is gone, and the screen closes.
                    if (tfsize_total <= 0) {//  检测TFCARD 信息
                        // The receiver is dropped before finishing so that no further broadcasts
                        // queue messages for a closing activity. The null check in
                        // unregisterBroadcastReceiver makes the later call from onDestroy harmless.
                        unregisterBroadcastReceiver();
                        //--
                        dismissLoadingDialog();
                        ToastUtil.showToast(FSVExplorerActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        finish();
                    }
                    break;

                case MSG_DEVICE_LOST:  //    提示丢失连接
                    // This follows the same teardown order as card removal: stop broadcasts, drop
                    // the dialog, toast, then finish.
                    unregisterBroadcastReceiver();
                    //--
                    dismissLoadingDialog();
                    ToastUtil.showToast(FSVExplorerActivity.this, getResources().getString(R.string.device_lost));
                    finish();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;

                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_SHOW_TOAST:
                    // obj carries the String set in showToast.
                    String msg_content = (String) msg.obj;
                    ToastUtil.showToast(FSVExplorerActivity.this, msg_content);
                    break;
                case MSG_LOADING_LIST_END:  //  文件列表加载完成
                    gIsLoadingList = false;

                    dismissLoadingDialog();
                    break;
                case MSG_REFRESH_FILE_DATA:

                    // Nothing is returned here; the result arrives later as a broadcast, which the
                    // receiver maps to the success or failure message.
                    W18DVToolApi.refreshFileData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posting instead of showing directly lets any thread call this; the toast is shown when
     * gHandler runs the message.
     */
    private void showToast(String e) {
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = e;
        msg.arg1 = -1;
        gHandler.sendMessage(msg);
    }


    LoadingDialog dialog;
    /**
     * Any earlier dialog is dismissed and dropped first, so at most one is referenced. It is
     * non-cancelable, so it closes only through dismissLoadingDialog.
     */
    private void showLoadingDialog(){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(FSVExplorerActivity.this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if(!dialog.isShowing()){
            dialog.show();
        }
    }
    private void dismissLoadingDialog(){
        // A queued dismiss is removed so it cannot later close a dialog created after this one.
        if(gHandler.hasMessages(MSG_LOADING_DISMISS)){
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * 注销 广播
     */
    private void unregisterBroadcastReceiver() {
        // The field is cleared after unregistering so that repeated calls do nothing.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerBroadcastReceiver() {
        // The receiver object is created only on the first call; later calls reuse it with a new
        // filter.
        if (gBroadcastReceiver == null) {

            gBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // The extra is expected to hold JSON with an int "type". A broadcast without
                    // it is ignored. Bad JSON or a missing type is caught below, and rtnMsg is
                    // still logged.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    if (rtnMsg == null) {
                        return;
                    }
                    try {
                        JSONObject jItem = new JSONObject(rtnMsg);
                        int type = jItem.getInt("type");
                        switch (type) {
                            case 8196:  //  连接失败
                            // Both types lead to the same device-lost teardown.
                            case 49163:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                            case 49162: //  TF卡信息
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            case 52995: //    刷新文件系统完成
                                // The success message is handled 100 ms after the broadcast
                                // arrives.
                                gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_SYS_SUCC, 100);
                                break;
                            case 52996: //  刷新文件系统失败
                                gHandler.sendEmptyMessage(MSG_REFRESH_FILE_SYS_FAIL);
                                break;
                            case 53000: //  获取当前模式消息
                                // The current mode is only logged; no view changes.
                                DVCtrlApi dvctrl = W18DVToolApi.getDVCtrl();
                                int mode = dvctrl.getCurMode();
                                GLog.d(TAG, "now mode:" + mode);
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
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");

        // From Android 13 on, the flagged overload keeps the receiver from being exported; before
        // that, only senders holding this app's signature permission reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(gBroadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(gBroadcastReceiver, filter, GlobalParams.RECEIVER_PERMISSION, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // Leaving is blocked only while file counting is under way. Otherwise it returns to
            // FSVConnectActivity and closes this screen.
            if (gIsLoadingList) return;
            startActivity(new Intent(this, FSVConnectActivity.class));
            finish();
        } else if (id == R.id.item_photo || id == R.id.item_video) {
            // Both rows open the same file screen with the same extras, so which row was tapped is
            // not passed on.
            Intent fileIntent = new Intent(this, FSVFileActivity.class);
            fileIntent.putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_DEVICE);
            fileIntent.putExtra(FSVFileActivity.TAG_FILE_PRE, FSVFileActivity.TAG_PRE_EXPLORER);
            startActivity(fileIntent);
            finish();
        }
    }
}
