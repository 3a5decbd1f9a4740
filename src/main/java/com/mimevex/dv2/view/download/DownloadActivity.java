/*
 * Downloads a list of files from the device one at a time and shows each file's state in a list.
 * onCreate parses the "list" and "listExt" extras into the adapter, then downloadInit registers
 * this activity as the download listener and starts the first item. Each success or failure
 * callback for the current name posts to gHandler, whose handleDownloadRtn advances gCnt_dl_index
 * and calls startDownload again, so downloads run strictly in sequence. Device broadcasts for a
 * lost connection or a removed card end the screen, and leaving by back is allowed only once the
 * index sits on the last item.
 */
package com.mimevex.dv2.view.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Activity implements W18DLToolCallbackListener {

    private final String TAG = "DownloadActivity";

    private ListView lst_download;
    private DownloadListAdapter adapter;
    private int gCnt_dl_index = 0;    //当前下载index
    /**
     * Starts at -1 so the "on last item" test (gCnt_dl_index + 1 == gCnt_dl_total) is false until
     * downloadInit sets the real count.
     */
    private int gCnt_dl_total = -1;
    private BroadcastReceiver gBroadcastReceiver;  //接收DVTool的广播
    /**
     * Local folder every file is downloaded into; also the folder checked for name collisions.
     */
    private String gPathAlbum;
    /**
     * Latest values from the progress and speed callbacks; the status message carries no data, so
     * the handler shows whatever is stored when it runs.
     */
    private float gTmpProgress = 0;
    private long gTmpSpeed = 0;

    private final int MSG_DOWNLOAD_RTN = 0xB006;
    private final int MSG_DOWNLOAD_STATUS_RTN = 0xB007;
    private final int MSG_DOWNLOAD_ADD_FAIL = 0xB008;
    private final int MSG_DOWNLOAD_ADD_SUCC = 0xB009;
    private final int MSG_DEVICE_LOST_CONNECT = 0xB00A;
    private final int MSG_UPDATE_CARD_INFO = 0xB00B;
    /**
     * Target File of each item actually started, in start order; rebuilt on each downloadInit.
     */
    private List<File> gSharedFileList;
    /**
     * Name of the file now downloading, after any renaming; callbacks for any other name are
     * ignored.
     */
    String gDLName;
    // The "listExt" entries by file name, shared with the adapter.
    Map<String, JSONObject> gMapFileExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        lst_download = (ListView) findViewById(R.id.lst_download);
        adapter = new DownloadListAdapter(this, null);
        lst_download.setAdapter(adapter);

        //接收数据
        String strList = getIntent().getStringExtra("list");
        String strListExt = getIntent().getStringExtra("listExt");
        gPathAlbum = getIntent().getStringExtra("pathAlbum");
        GLog.d(TAG, "strList:\n" + strList + " \n strListExt: \n " + strListExt + " \n gPathAlbum:" + gPathAlbum);

        JSONArray jsonarray_list = null;
        try {
            jsonarray_list = new JSONArray(strList);
            adapter.setLstParams(jsonarray_list);

            // If either extra is not valid JSON, the exception is caught and the adapter keeps
            // whatever was set before it, e.g. the list without a size map.
            jsonarray_list = new JSONArray(strListExt);
            Map<String, JSONObject> tmp_map = new HashMap<String, JSONObject>();
            for (int i=0; i< jsonarray_list.length(); i++) {
                JSONObject jsonTmp = jsonarray_list.getJSONObject(i);
                // Keyed by "name", so a later entry with a duplicate name replaces the earlier
                // one.
                tmp_map.put(jsonTmp.getString("name"), jsonTmp);
            }
            adapter.setgListFileExt(tmp_map);
            gMapFileExt = tmp_map;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the last item has been reached (finished or still running) may the
                // screen be left; otherwise a wait toast is shown.
                if (gCnt_dl_index + 1 == gCnt_dl_total) {
                    Intent intent_devmain = new Intent(DownloadActivity.this, FSVFileActivity.class);
                    startActivity(intent_devmain);
                    finish();
                } else {
                    ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.downloading_plz_wait));
                }
            }
        });

        //引入等待adapter 后注册下载回调 开始下载
        downloadInit();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so device broadcasts
        // arriving outside that window are not seen.
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        W18DVToolApi.setDownloadCallbackListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same rule as the back button; for the back key super is never called and false is
        // returned in both branches.
        if (gCnt_dl_index + 1 == gCnt_dl_total) {
            Intent intent_devmain = new Intent(DownloadActivity.this, FSVFileActivity.class);
            startActivity(intent_devmain);
            finish();
        } else {
            ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.downloading_plz_wait));
        }
        return false;
    }

    /**
     * 下载初始化
     */
    private void downloadInit() {
        gCnt_dl_index = 0;
        // Taken from the adapter, so this must run after setLstParams in onCreate; an index runs
        // from 0 to count - 1.
        gCnt_dl_total = adapter.getCount();

        // Registered before the first downloadFile call so that file's callbacks reach this
        // activity.
        W18DVToolApi.setDownloadCallbackListener(this);

        if (gSharedFileList != null) {
            gSharedFileList = null;
        }
        gSharedFileList = new ArrayList<File>();
        startDownload();
    }

    /**
     * Starts the item at gCnt_dl_index: cancelled items and names with path parts are skipped
     * through downloadRtn, a name already taken on disk is numbered, and the rest go to
     * W18DVToolApi.downloadFile. Skipped items still pass through the handler, so the index
     * advances the same way as after a real download.
     */
    private void startDownload() {
        JSONObject tmpObj = (JSONObject) adapter.getItem(gCnt_dl_index);
        try {
            gDLName = tmpObj.getString("name");
            GLog.d("----- gDLName:" + gDLName);

            File file;

            // Checked against the name before any renaming, which is the name the cancel button
            // recorded.
            if (adapter.getLstCancel().contains(gDLName)) {
                //下载取消，立即开始下一个
                downloadRtn();
            } else if (!isPlainFileName(gDLName)) {
                // Rejected names are marked failed and skipped, which keeps the target a direct
                // child of gPathAlbum.
                GLog.d(TAG, "invalid file name: " + gDLName);
                adapter.addListFail(gDLName);
                downloadRtn();
            } else {

                file = new File(gPathAlbum + File.separator + gDLName);
                // Only an existing non-empty file counts as taken; an empty file of the same name
                // is reused as the target.
                if (file.exists() && file.length() > 0) {
                    int j = 1;
                    // A name without an extension gets the number at its end: "a" becomes "a(1)".
                    String prefix = gDLName.contains(".") ? gDLName.substring(0, gDLName.lastIndexOf(".")) : gDLName;
                    // For "clip.mp4", prefix is "clip" and end ".mp4"; for "a.b.c" the last dot
                    // splits it into "a.b" and ".c".
                    String end = gDLName.substring(prefix.length());

                    GLog.d(TAG, "pre: " + prefix + " end:" + end);

                    // Tries "clip(1).mp4", then "clip(2).mp4" and so on, stopping at the first
                    // name that is missing or empty on disk.
                    while (true) {
                        gDLName = prefix + "(" + j + ")" + end;
                        file = new File(gPathAlbum + File.separator + gDLName);
                        if (file.exists() && file.length() > 0) {
                            GLog.d(TAG, "find exists file " + gCnt_dl_index + " " + gDLName + " is exists!!!");
                            j++;
                        } else {
                            break;
                        }
                    }

                    // tmpObj is the element stored in the adapter's array, so the row now shows
                    // and matches on the new name.
                    tmpObj.put("name", gDLName);
                    // The row keeps its size under the new name.
                    gMapFileExt.put(gDLName, gMapFileExt.get(prefix + end));

                    GLog.d(TAG, "find " + gCnt_dl_index + " " + gDLName + " is ok!!!");
                }

                // Set before the download call so the row switches from waiting to downloading and
                // the cancel button is hidden.
                adapter.setDownloadedName(gDLName);
                gSharedFileList.add(file);
                String url = tmpObj.getString("url");
                // The possibly renamed name is what the callbacks report back and what they are
                // matched against in gDLName.
                W18DVToolApi.downloadFile(gDLName, url, gPathAlbum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Posting also means a run of skipped items advances one message at a time instead of
     * startDownload calling itself in a chain.
     */
    private void downloadRtn() {
        //交由主线程处理下一个下载
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_RTN);
    }

    /**
     * Clears the current-row fields so the finished row stops showing live progress and speed.
     */
    private void handleDownloadRtn() {
        adapter.setDownloadedName("");
        adapter.setDownloadedSpeed(0);
        adapter.setDownloadedProgress(0);


        // At the end the index stays on the last item, which is what unlocks the back button and
        // back key.
        if (gCnt_dl_index + 1 == gCnt_dl_total) {
            //最后
            GLog.d(TAG, "download end!");
            ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.download_finish));
        } else {
            gCnt_dl_index++;
            startDownload();
        }
    }

    //取消接收广播
    private void unregisterBroadcastReceiver() {
        // The null check lets onStop run twice harmlessly, and clearing the field makes onStart
        // build a new receiver.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    //注册广播接收器
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        // The extra is JSON with an int "type"; only the two values below are
                        // acted on, and any other type is just logged.
                        JSONObject jsonObject = new JSONObject(rtnMsg);
                        switch (jsonObject.getInt("type")) {
                            case 8196:
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CONNECT);
                                break;
                            case 49162:
                                //若tf卡拔掉，应跳转到预览界面
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_INFO);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, rtnMsg);
                }
            };
        }

        // Built on every call, since each registration needs its own filter even when the receiver
        // is reused.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // Not exported (from API 33), or guarded by the app's signature permission before it, so
        // broadcasts sent from outside this app do not reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, intentFilter, GlobalParams.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * 处理下载进度、结果及设备状态消息
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // gHandler is created during field initialisation on the activity's thread, so every
            // case here runs there, whichever thread sent the message.
            switch (msg.what) {
                case MSG_DOWNLOAD_RTN:
                    handleDownloadRtn();
                    break;

                // Progress and speed callbacks share this code, and each message redraws both
                // stored values.
                case MSG_DOWNLOAD_STATUS_RTN:
                    adapter.setDownloadedProgress(gTmpProgress);
                    adapter.setDownloadedSpeed(gTmpSpeed);
                    break;

                case MSG_DOWNLOAD_ADD_FAIL:
                    String tmp = (String) msg.obj;
                    adapter.addListFail(tmp);
                    break;

                case MSG_DOWNLOAD_ADD_SUCC:
                    tmp = (String) msg.obj;
                    adapter.addListSucc(tmp);
                    break;

                case MSG_DEVICE_LOST_CONNECT:
                    //取下监听解绑
                    W18DVToolApi.setDownloadCallbackListener(null);

                    ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.device_lost));
                    //退出此界面
                    Intent intent = new Intent(DownloadActivity.this, FSVConnectActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_UPDATE_CARD_INFO:
                    // A total size of zero or less is taken as a removed card; any positive size
                    // leaves the screen as it is.
                    long totalSize = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();

                    if (totalSize <= 0) {
                        W18DVToolApi.setDownloadCallbackListener(null);
                        ToastUtil.showToast(DownloadActivity.this, getResources().getString(R.string.tfcard_pluginout));//tf卡被拔掉
                        Intent PreviewIntent = new Intent(DownloadActivity.this, FSVPreviewActivity.class);
                        startActivity(PreviewIntent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void downloadStartRtn(String fileName) {//下载开始

    }

    @Override
    public void downloadSuccessRtn(String fileName, String srcPath) {//下载成功
        GLog.d(TAG, "s：" + fileName);
        // Callbacks for a name other than the current one, such as a stale or earlier file, are
        // ignored.
        if (!fileName.equals(gDLName)) {
            return ;
        }

        String tmpPath = gPathAlbum + File.separator + fileName;

        // Chosen by substring of the lower-cased name: "CLIP.MP4" is copied to Movies and scanned,
        // "IMG.JPG" is inserted as an image, anything else is copied to Download.
        if (fileName.toLowerCase().contains("mp4")) {
            GlobalParams.copyFile(tmpPath, "/sdcard/Movies/" + fileName, false);
            saveVideoToAlbum(new File("/sdcard/Movies/"+fileName));
        } else if (fileName.toLowerCase().contains("jpg")) {
            saveImageToAlbum(new File(tmpPath));
        } else {
            GlobalParams.copyFile(tmpPath, "/sdcard/Download/" + fileName, false);
        }

        // Posted before downloadRtn, and the handler works through messages in order, so the row
        // is marked successful before the next item starts.
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_SUCC;
        msg.obj = fileName;
        gHandler.sendMessage(msg);

        downloadRtn();
    }

    @Override
    public void downloadFailRtn(String fileName) {//下载失败
        // A failure marks the row failed and still moves on to the next item.
        if (!fileName.equals(gDLName)) {
            return;
        }
        GLog.d(TAG, "downloadFailRtn：" + fileName);
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_FAIL;
        msg.obj = fileName;
        gHandler.sendMessage(msg);

        downloadRtn();
    }

    @Override
    public void downloadProgressRtn(String fileName, float progress) {
        if (!fileName.equals(gDLName)) {
            return ;
        }
        gTmpProgress = progress;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadSpeedRtn(String fileName, long speed) {
        if (!fileName.equals(gDLName)) {
            return ;
        }
        gTmpSpeed = speed;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadCancelRtn(String fileName) {

    }

    /**
     * description：保存图片到相册
     *
     * @param file 文件
     */
    private void saveImageToAlbum(File file) {
        // Inserts the downloaded file into the MediaStore images table, then asks the media
        // scanner to index it; a missing file is only logged and the scan is still requested.
        GLog.d("DownloadActivity","saveImageToAlbum() " + file.getName());
        ContentResolver contentResolver = getContentResolver();
        try {
            MediaStore.Images.Media.insertImage(contentResolver, file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * description：保存视频到相册
     *
     * @param file 文件
     */
    private void saveVideoToAlbum(File file) {
        // Only requests a media scan of the copy in Movies; nothing is inserted into MediaStore
        // directly.
        GLog.d("DownloadActivity","saveVideoToAlbum() " + file.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        this.sendBroadcast(intent);
    }

    public static ContentValues getVideoContentValues(File file, long timestamp) {
        ContentValues values = new ContentValues();
        // Marks the video as pending, with DATE_ADDED in seconds and DATE_TAKEN in milliseconds,
        // e.g. a timestamp of 5000 gives 5 and 5000.
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp / 1000L);
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    private ContentValues getImageContentValues(File file, Long timestamp) {
        // Uses the raw MediaStore column names for a JPEG entry at the file's absolute path.
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/jpeg");
        values.put("orientation", 0);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }
}
