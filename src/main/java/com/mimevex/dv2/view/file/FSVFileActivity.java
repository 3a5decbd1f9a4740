/*
 * Shows a grid of media files, either from the connected camera through W18DVToolApi or from a
 * "media" folder under the app's external cache directory, and loads them one page at a time as
 * the user scrolls to the bottom. Edit mode lets the user select items and then delete them,
 * download them (device tab) or share them (phone tab). Device replies arrive as "W18RTNMSG"
 * broadcasts carrying a JSON "rtnMsg", and download results arrive through the listener callbacks.
 * Both post to gHandler, which runs list refreshes, delete steps, download steps and navigation on
 * the main thread. The counters gCnt_now and gCnt_total and the flags gIsLoadingList, isEdit,
 * gIsDeleting and isDownloading decide which user actions are accepted at a given moment.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.widget.FSVConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表界面
 */
public class FSVFileActivity extends Activity implements View.OnClickListener, W18DLToolCallbackListener {

    private final String TAG = "FSVFileActivity";

    // 控件区
    private LinearLayout ll_title_path;
    private Button btn_retry;
    // -- 控件区

    public static String TAG_FILE_PATH = "path";
    /**
     * The two tabs are told apart by value: device is 1, and FILE_PATH_PHONE has no initializer,
     * so it is 0. Neither field is final.
     */
    public static int FILE_PATH_DEVICE = 1;
    public static int FILE_PATH_PHONE;
    /**
     * Starts as the phone value 0, but onCreate replaces it with the intent extra, which defaults
     * to the device tab.
     */
    private int gFilePath = FILE_PATH_PHONE;
    /**
     * Static, so the value is shared by every instance in the process. Opening the viewer sets it
     * to 0, and the next instance then keeps the image caches. Only device loss and card removal
     * set it back to 1.
     */
    private static int G_NEED_CLEAN_CACHE = 1;

    /**
     * True only when the screen opens on the phone tab. It hides the tab strip, makes back go to
     * the connect screen, and is the only case in which share is shown.
     */
    private boolean isOfflineEnter = false;

    public static String TAG_FILE_PRE = "pre";
    public static String TAG_PRE_EXPLORER = "explorer";
    /**
     * Taken from the intent and null when the extra is absent. Only the on-screen back button
     * reads it.
     */
    private String gPre = "";

    /**
     * gCnt_total counts every file of the current tab, and gCnt_now counts how many of them the
     * adapter currently holds. Paging stops once they are equal.
     */
    private int gCnt_total = 0;
    private int gCnt_now = 0;
    /**
     * Set by refreshFileList and cleared by MSG_LOADING_LIST_END about a second later. While it is
     * set, back and retry are ignored.
     */
    private boolean gIsLoadingList = false;

    // 相册信息区
    private String gPathAlbumLocal; // 缓存的软目录路径
    /**
     * Both tabs use this same folder: device downloads are written into it, and the phone tab
     * lists it.
     */
    private File gFileDirAlbumLocal;
    /**
     * Built only for the phone tab. It holds one JSON object per mp4 or jpg entry, in the reverse
     * of the order listFiles returned.
     */
    private JSONArray gArrayAllFiles;
    // -- 相册信息区

    // 显示界面区
    GridView gGridViewBg;
    FSVFileGridViewAdapter gAdapter;
    private RelativeLayout bottom;
    private Button btn_back;
    private Button btn_delete;
    private Button btn_edit;
    private Button btn_download;
    private Button btn_file_device;
    private Button btn_file_phone;

    private Button btn_share;

    private Button btn_select_all;
    private Button btn_cancel;
    private TextView tv_title;
    /**
     * Each show creates a new instance after dismissing the old one, so at most one of each dialog
     * is held.
     */
    FSVConfirmDialog gConfirmDialog;
    LoadingDialog dialog;
    // --显示界面区 end

    // 编辑区
    private boolean isEdit = false;
    /**
     * Index of the next selected item to delete, out of gCnt_del_total. While gIsDeleting is set,
     * a file-system success broadcast ends the delete instead of reloading the list.
     */
    int gCnt_del_index = 0;
    int gCnt_del_total = 1;
    boolean gIsDeleting = false;

    // -- 编辑区

    // 下载区
    private boolean isDownloading = false;
    /**
     * gCnt_dl_total stays -1 until the first download starts. onDestroy uses a value of 0 or more
     * to know that this screen registered itself as the download listener.
     */
    private int gCnt_dl_index = 0;
    private int gCnt_dl_total = -1;
    // -- 下载区

    // 消息区
    private final int MSG_REFRESH_LIST = 45057;
    private final int MSG_LOADING_LIST_END = 45058;
    private final int MSG_SHOW_TOAST = 45059;
    private final int MSG_DELETE_NXT_FILE = 45065;
    private final int MSG_DELET_FILE_END = 45066;
    private final int MSG_REFRESH_FILE_SYS_SUCC = 45068;
    private final int MSG_LOADING_SHOW = 40964;
    private final int MSG_LOADING_DISMISS = 40965;
    private final int MSG_HANDLE_DEL_OPTION = 45069;
    private final int MSG_DEVICE_LOST = 45070;
    private final int MSG_UPDATE_TFCARD_INFO = 45071;
    private final int MSG_REFRESH_FILE_SYS_FAIL = 45072;
    private final int MSG_REFRESH_FILE_DATA = 45073;
    private final int MSG_DOWNLOAD_RTN = 49158;
    private final int MSG_DOWNLOAD_STATUS_RTN = 49159;
    private final int MSG_BROCAST_FILE = 49162;
    // -- 消息区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_fsv);

        // Every button sends its clicks to onClick, which tells them apart by view id.
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);

        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);

        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        btn_select_all = (Button) findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(this);
        // Select-all and retry start hidden: edit mode shows select-all, and an empty or failed
        // device list shows retry.
        btn_select_all.setVisibility(View.GONE);

        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        btn_retry.setVisibility(View.GONE);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        bottom = (RelativeLayout) findViewById(R.id.bottom);
        bottom.setVisibility(View.GONE);

        ll_title_path = (LinearLayout) findViewById(R.id.ll_title_path);

        btn_file_device = (Button) findViewById(R.id.btn_file_device);
        btn_file_device.setOnClickListener(this);

        btn_file_phone = (Button) findViewById(R.id.btn_file_phone);
        btn_file_phone.setOnClickListener(this);

        // A missing path extra means the device tab. gPre may stay null.
        gFilePath = getIntent().getIntExtra(TAG_FILE_PATH, FILE_PATH_DEVICE);
        gPre = getIntent().getStringExtra(TAG_FILE_PRE);
        // Opening on the phone tab means there is no device session, so the device/phone tab strip
        // is hidden.
        if (gFilePath == FILE_PATH_PHONE) {
            isOfflineEnter = true;

            ll_title_path.setVisibility(View.GONE);
        }

        // Skipped only while the flag is 0, which happens after this screen opened the viewer.
        // Nothing here resets it to 1, so the caches stay until a device loss or card removal.
        if (G_NEED_CLEAN_CACHE == 1) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            W18DVToolApi.cleanCache();
        }

        // The order matters: initListView creates gAdapter, initData sets gPathAlbumLocal, and
        // only after both can the adapter receive the folder path.
        initListView();
        initData();

        gAdapter.setFileDirPath(gPathAlbumLocal);
        showLoadingDialog();
        // Registered here and removed in onDestroy, so a device reply that arrives while the
        // screen is in the background is not lost.
        registerBroadcastReceiver();

        // The device tab does not list anything here. It asks the device to reload its file data
        // 500 ms later, and the first page is loaded when the success broadcast arrives. The phone
        // tab has its list ready after initData and loads it at once.
        if (gFilePath == FILE_PATH_DEVICE) {
            gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500);
        } else if (gFilePath == FILE_PATH_PHONE) {
            refreshFileList();
        }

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
        unregisterBroadcastReceiver();
        // A screen that started a download is the listener; its callbacks must not keep reaching
        // it once it is finished.
        if (gCnt_dl_total >= 0) {
            W18DVToolApi.setDownloadCallbackListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so this method decides all navigation itself. While a page is
        // loading, the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!gIsLoadingList) {
                // Thumbnail fetching is stopped before the screen is left, on both the connect
                // path and the preview path.
                W18DVToolApi.stopGetThumbs();
                if (isOfflineEnter) {
                    Intent intent = new Intent(FSVFileActivity.this, FSVConnectActivity.class);
                    startActivity(intent);
                } else {
                    // A running download keeps the user here. Unlike the on-screen back button,
                    // this path always returns to the preview screen, whatever gPre holds.
                    if (isDownloading) {
                        GLog.d(TAG, "isDownloading....");
                        ToastUtil.showToast(FSVFileActivity.this, getResources().getString(R.string.downloading_plz_wait));

                        return false;
                    }
                    Intent intent = new Intent(FSVFileActivity.this, FSVPreviewActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化显示区域
     */
    private void initListView() {
        gGridViewBg = (GridView) findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The column count comes from GlobalParams. The adapter is attached before any data exists
        // and is filled later by setgListFile.
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);
        gAdapter = new FSVFileGridViewAdapter(this);
        gGridViewBg.setAdapter(gAdapter);
        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //是否滑动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition()
                        == view.getCount() - 1) {
                    // The next page loads only when scrolling stops with the last cell visible. No
                    // pages load in edit mode, so gCnt_now stays fixed while the selection count
                    // is compared with it.
                    if (!isEdit) {
                        refreshFileList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });


        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.d(TAG, "position:" + position);
                // Clicks go to onItemClickOption, which selects the item in edit mode and opens
                // the viewer otherwise.
                onItemClickOption(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (gFilePath == FILE_PATH_DEVICE) {
            // For the device tab the total comes from the library's count, and paging restarts
            // from 0.
            gCnt_total = W18DVToolApi.getAllFileCount();
            GLog.d(TAG, "initData() cnt total:" + gCnt_total);
            gCnt_now = 0;

            // The local folder is "media" under the external cache directory and is created if it
            // is missing. Downloads later pass this path to downloadFile.
            gPathAlbumLocal = getApplication().getExternalCacheDir().getPath() + File.separator + "media";

            gFileDirAlbumLocal = new File(gPathAlbumLocal);
            if (!gFileDirAlbumLocal.exists()) {
                gFileDirAlbumLocal.mkdirs();
            }
        } else if (gFilePath == FILE_PATH_PHONE) {
            gCnt_now = 0;
            gPathAlbumLocal = getApplication().getExternalCacheDir().getPath() + File.separator + "media";

            gFileDirAlbumLocal = new File(gPathAlbumLocal);
            if (!gFileDirAlbumLocal.exists()) {
                gFileDirAlbumLocal.mkdirs();
            }

            // The phone tab rescans the folder on every call, so files deleted or downloaded in
            // the meantime show up.
            File[] files = gFileDirAlbumLocal.listFiles();
            // A missing or unreadable folder lists nothing.
            int len = files == null ? 0 : files.length;
            GLog.d(TAG, "local files length:" + len);
            gArrayAllFiles = new JSONArray();
            File f;
            // The loop walks backwards, so the last file listed becomes the first in
            // gArrayAllFiles.
            for (int i = len - 1; i >= 0; i--) {
                try {
                    f = files[i];
                    JSONObject obj = new JSONObject();
                    obj.put("name", f.getName());
                    // The type test is a substring match on the upper-cased name: "clip.mp4"
                    // becomes video and "IMG.JPG" becomes photo. "notes.txt" matches neither, so
                    // continue skips it before any url is added.
                    if (f.getName().toUpperCase().contains("MP4")) {
                        obj.put("type", "video");
                        // 增加另一文件格式的加载
                        String secfilename = f.getName().replace("mp4", "sec").replace("MP4", "SEC");
                        String secfile = gPathAlbumLocal + File.separator + secfilename;
                        File secFile = new File(secfile);
                        if (secFile.exists()) {
                            obj.put("url_sec_video", secfile);
                        }
                    } else if (f.getName().toUpperCase().contains("JPG")) {
                        obj.put("type", "photo");
                    } else {
                        continue;
                    }
                    obj.put("url", gPathAlbumLocal + File.separator + f.getName());
                    GLog.d("[" + i + "]file:" + obj.getString("url"));
                    gArrayAllFiles.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // The phone total is the number of entries kept, so skipped files are not counted.
            gCnt_total = gArrayAllFiles.length();
        }
    }

    /**
     * Returns the first len entries. When len covers the whole array, the shared gArrayAllFiles
     * itself is returned: with 25 files, len 20 gives a new array of 20, while len 40 gives
     * gArrayAllFiles.
     */
    private JSONArray getFilesByLength(int len) {
        if (len >= gArrayAllFiles.length()) {
            return gArrayAllFiles;
        }
        JSONArray arr = new JSONArray();
        for (int i = 0; i < len; i++) {
            try {
                arr.put(gArrayAllFiles.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return arr;
    }

    /**
     * 刷新列表
     */
    private void refreshFileList() {
        // Every branch below posts MSG_LOADING_LIST_END after 1000 ms, so the flag always clears.
        gIsLoadingList = true;
        if (gFilePath == FILE_PATH_DEVICE) {
            if (gCnt_now < gCnt_total) {
                // Asks for the whole prefix of gCnt_now plus one page, not only the next page, and
                // replaces the adapter's list with it. With page size P, the first call asks for P
                // and the next for 2P. gCnt_now becomes the number actually returned, so a short
                // reply shifts the next request.
                JSONArray arr = W18DVToolApi.getFilesOrderByTimeWithLength(gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);

                gCnt_now = arr.length();
                gAdapter.setgListFile(arr);

                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                GLog.d(TAG, "files - data \n " + arr.toString());
            } else {
                // An empty device shows retry, an empty-folder toast and an empty grid. If files
                // exist and all are loaded, only the end-of-list toast appears.
                if (gCnt_total == 0) {
                    GLog.d(TAG, "no files");
                    btn_retry.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.empty_floder));

                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                } else {
                    GLog.d(TAG, "all files shown");
                    showToast(getString(R.string.scroll_to_end));

                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }
            }
        } else if (gFilePath == FILE_PATH_PHONE) {
            if (gCnt_now < gCnt_total) {
                // The same prefix paging as the device tab, but taken from the scanned
                // gArrayAllFiles.
                JSONArray arr = getFilesByLength(gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);

                gCnt_now = arr.length();
                gAdapter.setgListFile(arr);

                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            } else {
                // An empty phone folder gets the empty toast and an empty grid but no retry
                // button, since retry reloads device data.
                if (gCnt_total == 0) {
                    GLog.d(TAG, "no files");
                    showToast(getResources().getString(R.string.empty_floder));

                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                } else {
                    GLog.d(TAG, "all files shown");
                    showToast(getResources().getString(R.string.scroll_to_end));
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }
            }
        }
    }

    /**
     * 选择格子事件处理
     *
     * @param position 位置
     */
    private void onItemClickOption(int position) {
        GLog.d(TAG, "onItemClickOption() position:" + position);
        if (isEdit) {
            // addFileSelected returns the current selection count, shown as, for example, "3/20"
            // against the loaded count.
            int tmp = gAdapter.addFileSelected(position);

            if (isDownloading) {
                tv_title.setText(tmp + "/" + gCnt_now + " " + getResources().getString(R.string.downloading));
            } else {
                tv_title.setText(tmp + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            }

            // Once every loaded item is selected, the button switches to the select-none look,
            // which matches the toggle test in onClick.
            if (tmp >= gCnt_now) {
                btn_select_all.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_select_none_selector));
            } else {
                btn_select_all.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_select_all_selector));
            }
        } else {
            // Opening the viewer sets the flag to 0, so the next FSVFileActivity keeps the image
            // caches. The list, the selection, the folder, the tab and gPre are passed through
            // static fields of FSVShowPhotoActivity; only the index and the show-select flag
            // travel as extras. This screen then finishes.
            G_NEED_CLEAN_CACHE = 0;

            FSVShowPhotoActivity.gListFile = gAdapter.getgListFile();
            FSVShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
            FSVShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;
            FSVShowPhotoActivity.gTagFilePath = gFilePath;
            FSVShowPhotoActivity.gTagFilePre = gPre;

            // 转到视频播放或照片展示页进行播放
            Intent showphoto = new Intent();
            showphoto.putExtra(FSVShowPhotoActivity.TAG_INDEX, position);
            showphoto.putExtra("photo_showselect", false);
            showphoto.setClass(this, FSVShowPhotoActivity.class);
            FSVFileActivity.this.startActivity(showphoto);
            finish();
        }
    }

    /**
     * 刷新编辑状态
     */
    private void refreshEdit() {
        // Toggles edit mode. Leaving it hides the action bar and select-all, brings the tab strip
        // back unless the screen opened offline, and clears the adapter's selection.
        if (isEdit) {
            isEdit = false;
            bottom.setVisibility(View.GONE);
            btn_select_all.setVisibility(View.GONE);
            if (!isOfflineEnter)
                ll_title_path.setVisibility(View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.album));
            btn_edit.setVisibility(View.VISIBLE);
            gAdapter.setEdit(false);
            gAdapter.cleargSelectedInfo();
        } else {
            // Entering it hides the tab strip, so the tab cannot change while items are selected.
            isEdit = true;
            bottom.setVisibility(View.VISIBLE);
            btn_edit.setVisibility(View.GONE);
            ll_title_path.setVisibility(View.GONE);
            // Share appears only on the phone tab when the screen opened offline, and download
            // only on the device tab.
            if (gFilePath == FILE_PATH_PHONE) {
                if (isOfflineEnter)
                    btn_share.setVisibility(View.VISIBLE);
                btn_download.setVisibility(View.GONE);
            } else if (gFilePath == FILE_PATH_DEVICE) {
                btn_share.setVisibility(View.GONE);
                btn_download.setVisibility(View.VISIBLE);
            }

            btn_select_all.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_select_all_selector));
            btn_select_all.setVisibility(View.VISIBLE);
            // The title starts at 0 selected out of the loaded count gCnt_now, not out of
            // gCnt_total.
            tv_title.setText("0/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            gAdapter.setEdit(true);
        }
    }


    /**
     * 选择手机相册
     */
    private void onClickFilePhone() {
        // Switching tabs returns early if that tab is already selected. Otherwise it swaps the tab
        // styles, rebuilds the data through initData (which resets gCnt_now to 0), and loads the
        // first page.
        if (gFilePath == FILE_PATH_PHONE) {
            return;
        }
        showLoadingDialog();
        gFilePath = FILE_PATH_PHONE;
        btn_file_device.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_tap_bg_normal));
        btn_file_device.setTextColor(getResources().getColor(R.color.color_main_foreground_half));
        btn_file_phone.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_tap_bg_selected));
        btn_file_phone.setTextColor(getResources().getColor(R.color.color_main_foreground));
        initData();
        refreshFileList();
    }

    /**
     * 选择Device相册
     */
    private void onClickFileDevice() {
        // On the device tab, initData rereads the count straight from the library; no device
        // reload is requested here.
        if (gFilePath == FILE_PATH_DEVICE) {
            return;
        }
        showLoadingDialog();
        gFilePath = FILE_PATH_DEVICE;
        btn_file_phone.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_tap_bg_normal));
        btn_file_phone.setTextColor(getResources().getColor(R.color.color_main_foreground_half));
        btn_file_device.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_tap_bg_selected));
        btn_file_device.setTextColor(getResources().getColor(R.color.color_main_foreground));
        initData();
        refreshFileList();
    }

    /**
     * 显示删除文件的确认框
     */
    private void showConfirmDeleteDialog() {

        // Any earlier dialog is dismissed and dropped, so each call shows a fresh one.
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }

        gConfirmDialog = new FSVConfirmDialog(this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));

        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not delete inline. It posts MSG_HANDLE_DEL_OPTION, so
                // deleteFileInit runs from the handler after the click has returned.
                dismissConfirmDialog();

                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();
    }

    /**
     * 隐藏删除文件的确认框
     */
    private void dismissConfirmDialog() {
        if (gConfirmDialog != null) {
            if (gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /**
     * 处理删除，先确认再删除
     */
    private void deleteFileInit() {
        // The loading dialog shown here stays up through the whole delete chain, until deleteEnd
        // or a failed reload closes it.
        showLoadingDialog();
        gCnt_del_index = 0;
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }

    /**
     * 开始删除
     */
    private void startDeleteFiles() {

        // Deletes one selected item per call, and deleteNxtFile schedules the next call 800 ms
        // later. With 3 selected: item 0 is deleted and the index becomes 1, and so on; after item
        // 2 the index is 3, and the next call finishes.
        if (gCnt_del_index >= gCnt_del_total) {
            // When the chain ends, the device tab asks the device to reload 100 ms later. The
            // success broadcast then sees gIsDeleting and calls deleteEnd, while a failure goes to
            // MSG_REFRESH_FILE_SYS_FAIL. The phone tab ends at once.
            if (gFilePath == FILE_PATH_DEVICE) {
                gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 100);
            } else if (gFilePath == FILE_PATH_PHONE) {
                gHandler.sendEmptyMessage(MSG_DELET_FILE_END);
            }
        } else {
            try {
                if (gFilePath == FILE_PATH_DEVICE) {
                    JSONObject obj = gAdapter.getgListFileSelected().get(gCnt_del_index);
                    String name = obj.getString("name");
                    W18DVToolApi.deleteDevFile(name);

                    // The index is raised before the toast, so the first toast reads "(1/3)".
                    deleteNxtFile();
                    showToast(getResources().getString(R.string.deleting) + "(" + gCnt_del_index + "/" + gCnt_del_total + ")");
                } else if (gFilePath == FILE_PATH_PHONE) {
                    JSONObject obj = gAdapter.getgListFileSelected().get(gCnt_del_index);
                    String url = obj.getString("url");
                    File f = new File(url);
                    // The result of delete is not checked, so the chain moves on either way.
                    f.delete();
                    deleteNxtFile();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除下一个文件
     */
    private void deleteNxtFile() {
        // Raising the index here, before the delay, is what moves the next startDeleteFiles call
        // to the following selected item.
        gCnt_del_index++;
        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 800);
    }

    /**
     * 删除结束
     */
    private void deleteEnd() {
        // Rebuilds the adapter's size-to-name map and leaves edit mode; deletes only start in edit
        // mode, so the toggle always exits it. It then rescans or recounts through initData and
        // loads the first page again.
        gAdapter.refreshMapLocalFileSize2Name();
        refreshEdit();
        initData();
        refreshFileList();
        dismissLoadingDialog();
        gIsDeleting = false;
    }

    /**
     * 处理分享逻辑
     */
    private void shareFiles() {
        // Callers reach this only with at least one item selected, so uris.get(0) below always has
        // an element.
        int count = gAdapter.getSelectedCnt();
        boolean isSingle;
        ArrayList<Uri> uris = new ArrayList<>();
        String name;
        File f;
        String path;
        try {
            for (int i = 0; i < count; i++) {
                path = gAdapter.getgListFileSelected().get(i).getString("url");
                f = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    name = f.getName().toLowerCase();
                    if (name.contains("mp4")) {
                        uris.add(GlobalParams.getVideoContentUri(this, f));
                    } else {
                        uris.add(GlobalParams.getImageContentUri(this, f));
                    }

                } else {
                    uris.add(Uri.fromFile(f));
                }
            }

            GLog.d(TAG, "uris:" + uris);
            // One URI uses ACTION_SEND with a single stream; two or more use ACTION_SEND_MULTIPLE
            // with the list. Both use the wildcard type.
            isSingle = (uris.size() <= 1);
            Intent shareIntent = new Intent(isSingle ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            if (!isSingle) {
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(shareIntent, "share"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        //按扩展名的类型决定MimeType
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            //若無法直接打開，就跳出軟體清單給使用者選擇
            type = "*";
        }
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * 处理下载逻辑
     */
    private void downloadInit() {
        // The action bar is hidden but edit mode stays on, so item clicks keep toggling the
        // selection and the title shows "downloading".
        bottom.setVisibility(View.GONE);
        btn_select_all.setVisibility(View.GONE);

        isDownloading = true;
        gAdapter.isDownlading = true;

        // Both name lists are replaced with new empty lists. startDownload uses them to know which
        // selected items are finished.
        if (gAdapter.aryDownloadedNames != null) {
            gAdapter.aryDownloadedNames.clear();
            gAdapter.aryDownloadedNames = null;
        }
        gAdapter.aryDownloadedNames = new ArrayList<String>();

        if (gAdapter.aryDownloadErrNames != null) {
            gAdapter.aryDownloadErrNames.clear();
            gAdapter.aryDownloadErrNames = null;
        }
        gAdapter.aryDownloadErrNames = new ArrayList<String>();

        List<JSONObject> files = gAdapter.getgListFileSelected();
        gCnt_dl_index = 0;
        gCnt_dl_total = files.size();

        // From here on the library's download callbacks reach this screen. gCnt_dl_total is now 0
        // or more, so onDestroy will detach the listener.
        W18DVToolApi.setDownloadCallbackListener(this);

        startDownload();
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Each pass picks the first selected item that is in neither the done list nor the error
        // list. With selection [A, B, C], where A has finished and B has failed, C is picked. An
        // item whose name cannot be read is passed over.
        List<JSONObject> list = gAdapter.getgListFileSelected();
        JSONObject obj = null;
        String name = "";
        String url = "";

        // 未找到待下载文件时保持为 list.size()
        int index = list.size();
        for (int i = 0; i < list.size(); i++) {
            obj = list.get(i);
            try {
                name = obj.getString("name");
                if (!gAdapter.aryDownloadedNames.contains(name) && !gAdapter.aryDownloadErrNames.contains(name)) {
                    index = i;
                    break;
                }
            } catch (Exception e) {
                GLog.d(TAG, "startDownload() get name error!!!");
            }
        }

        // No item is left, so the download state in the adapter is reset, edit mode is left, and a
        // finish toast is shown.
        if (index >= list.size()) {
            // 下载完成
            GLog.d(TAG, "download end!");
            isDownloading = false;
            gAdapter.isDownlading = false;
            gAdapter.downloadName = "";
            gAdapter.downloadProgress = 0;
            if (gAdapter.aryDownloadedNames != null) {
                gAdapter.aryDownloadedNames.clear();
                gAdapter.aryDownloadedNames = null;
            }
            gAdapter.aryDownloadedNames = new ArrayList<String>();

            if (gAdapter.aryDownloadErrNames != null) {
                gAdapter.aryDownloadErrNames.clear();
                gAdapter.aryDownloadErrNames = null;
            }
            gAdapter.aryDownloadErrNames = new ArrayList<String>();
            refreshEdit();
            ToastUtil.showToast(this, getResources().getString(R.string.download_finish));
            return;
        } else {
            gCnt_dl_index = index;
            gCnt_dl_total = list.size();
            try {
                // Because the loop breaks right after choosing, obj is the chosen item here. The
                // result comes back later through the callbacks.
                url = obj.getString("url");
                gAdapter.downloadName = name;
                gAdapter.downloadProgress = 0;
                W18DVToolApi.downloadFile(name, url, gPathAlbumLocal);
            } catch (Exception e) {
                GLog.d(TAG, "startDownload() get url error!!!");
                // An item without a url is marked as failed, and the chain continues through the
                // handler to the next item.
                gAdapter.aryDownloadErrNames.add(name);
                handleDownloadRtn();
            }
        }
    }

    /**
     * Both callbacks and the error path continue through gHandler, which was created on the main
     * thread. The next startDownload therefore runs there, after the current call has returned.
     */
    private void handleDownloadRtn() {
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_RTN);
    }

    @Override
    public void downloadSuccessRtn(String name, String path) {
        GLog.d(TAG, "downloadSuccessRtn s：" + name);
        // Callbacks for any name other than the file currently downloading are ignored.
        if (!name.equals(gAdapter.downloadName)) {
            return;
        }

        // The local copy is located by rebuilding the path from the download folder and the name.
        String local = gPathAlbumLocal + File.separator + name;
        // A name containing "mp4" is copied to the public Movies folder and that copy is scanned.
        // A name containing "jpg" is added to the image store from the cache copy. Any other file
        // is copied to the Download folder.
        if (name.toLowerCase().contains("mp4")) {
            // 视频写入数据库
            GlobalParams.copyFile(local, "/sdcard/Movies/" + name, false);
            saveVideoToAlbum(new File("/sdcard/Movies/" + name));

        } else if (name.toLowerCase().contains("jpg")) {
            // 图片写入数据库
            saveImageToAlbum(new File(local));
        } else {
            GlobalParams.copyFile(local, "/sdcard/Download/" + name, false);
        }

        // Once the name is marked as done, startDownload moves past it on the next pass.
        gAdapter.aryDownloadedNames.add(name);
        gAdapter.refreshMapLocalFileSize2Name();

        handleDownloadRtn();
    }


    @Override
    public void downloadFailRtn(String name) {
        if (!name.equals(gAdapter.downloadName)) {
            return;
        }

        GLog.d(TAG, "downloadFailRtn：" + name);
        // A failed name goes to the error list, so it is not retried in this run.
        gAdapter.aryDownloadErrNames.add(name);

        handleDownloadRtn();
    }

    @Override
    public void downloadCancelRtn(String name) {

    }

    @Override
    public void downloadStartRtn(String name) {

    }

    @Override
    public void downloadProgressRtn(String name, float progress) {
        if (!name.equals(gAdapter.downloadName)) {
            return;
        }
        // Stores the progress for the adapter to draw, then asks for a repaint.
        gAdapter.downloadProgress = progress;

        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    @Override
    public void downloadSpeedRtn(String name, long speed) {
        if (!name.equals(gAdapter.downloadName)) {
            return;
        }
        // The speed value is not kept; this callback only triggers a repaint.
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    private void saveImageToAlbum(File f) {
        GLog.d(TAG, "saveImageToAlbum() " + f.getName());
        ContentResolver contentResolver = getContentResolver();
        try {
            // insertImage adds an entry to the image store. A missing file is only logged, and the
            // scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(contentResolver, f.getAbsolutePath(), f.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(f));
        sendBroadcast(mediaScanIntent);
    }

    private void saveVideoToAlbum(File f) {
        GLog.d(TAG, "saveVideoToAlbum() " + f.getName());

        // Videos get no store insert; only a media-scan broadcast for the copied file is sent.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(f));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Values for a MediaStore video row. DATE_ADDED is in seconds and DATE_TAKEN in milliseconds,
     * so a timestamp of 5000 gives 5 and 5000. IS_PENDING 1 keeps the row hidden from other apps
     * until it is cleared. RELATIVE_PATH and IS_PENDING need API 29.
     */
    public static ContentValues getVideoContentValues(File file, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Unlike the video values, these set no relative path, dates or pending flag: only the title,
     * name, JPEG type, orientation 0, path and size.
     */
    private ContentValues getImageContentValues(File file, Long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }


    /**
     * 刷新文件
     *
     * @param path 路径
     */
    private void brocastFile(String path) {
        // Posts the path so that gHandler sends the media-scan broadcast from the main thread.
        Message m = gHandler.obtainMessage();
        m.what = MSG_BROCAST_FILE;
        m.obj = path;
        m.arg1 = -1;
        gHandler.sendMessage(m);
    }

    /**
     * 显示toast
     *
     * @param msg 信息
     */
    private void showToast(String msg) {
        // Posts the text so that the toast is shown by gHandler on the main thread, whichever
        // thread calls this.
        Message m = gHandler.obtainMessage();
        m.what = MSG_SHOW_TOAST;
        m.obj = msg;
        m.arg1 = -1;
        gHandler.sendMessage(m);
    }

    /**
     * Created while the activity is being constructed on the main thread, so every case below runs
     * on the main looper.
     */
    private Handler gHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    if (gAdapter != null) {
                        gAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOADING_LIST_END:
                    // gGridViewBg is set in onCreate, so after startup this case always clears the
                    // loading flag and closes the dialog.
                    if (gGridViewBg != null) {
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(FSVFileActivity.this, (String) msg.obj);
                    break;
                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;
                case MSG_DELET_FILE_END:
                    deleteEnd();
                    break;
                case MSG_REFRESH_FILE_SYS_SUCC:
                    // Rereads the device total and restarts paging from zero, so the first page is
                    // loaded again. The phone tab keeps its own total.
                    if (gFilePath != FILE_PATH_DEVICE) {
                        break;
                    }
                    gCnt_total = W18DVToolApi.getAllFileCount();
                    gCnt_now = 0;
                    GLog.d(TAG, "W18_TYPE_REFRESH_FILE_SYS_SUCCESS --- gCnt_now:" + gCnt_now + " gCnt_Total:" + gCnt_total);
                    refreshFileList();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;
                case MSG_DEVICE_LOST: {
                    // The receiver is unregistered first, so no further device messages are
                    // handled. The later call in onDestroy then finds it null and does nothing.
                    G_NEED_CLEAN_CACHE = 1;
                    unregisterBroadcastReceiver();

                    dismissConfirmDialog();
                    dismissLoadingDialog();

                    ToastUtil.showToast(FSVFileActivity.this, getResources().getString(R.string.device_lost));

                    Intent intent = new Intent(FSVFileActivity.this, FSVConnectActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case MSG_UPDATE_TFCARD_INFO:
                    // This case acts only when the card reports a total size of 0 or less; it then
                    // returns to the preview screen instead of the connect screen.
                    if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {
                        G_NEED_CLEAN_CACHE = 1;
                        unregisterBroadcastReceiver();

                        dismissConfirmDialog();
                        dismissLoadingDialog();

                        ToastUtil.showToast(FSVFileActivity.this, getResources().getString(R.string.tfcard_pluginout));

                        Intent intent = new Intent(FSVFileActivity.this, FSVPreviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case MSG_REFRESH_FILE_SYS_FAIL:
                    dismissLoadingDialog();
                    // A delete that ends in a failed reload still ends: edit mode is left and
                    // retry is allowed again.
                    if (gIsDeleting) {
                        refreshEdit();
                        gIsDeleting = false;
                    }

                    btn_retry.setVisibility(View.VISIBLE);
                    showToast(getResources().getString(R.string.empty_floder));

                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    break;
                case MSG_REFRESH_FILE_DATA:
                    // Asks the device to reload its file list. The result comes back as the
                    // file-system success or failure broadcast handled in the receiver.
                    W18DVToolApi.refreshFileData();
                    break;
                case MSG_DOWNLOAD_RTN:
                    // Runs the next download step, or the final cleanup, after the current
                    // callback has returned.
                    startDownload();
                    break;
                case MSG_DOWNLOAD_STATUS_RTN:
                    gAdapter.notifyDataSetChanged();
                    break;
                case MSG_BROCAST_FILE: {
                    String path = (String) msg.obj;
                    File file = new File(path);
                    Uri data = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
                    sendBroadcast(intent);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 显示等待对话框
     */
    private void showLoadingDialog() {

        // A new, non-cancelable dialog replaces any current one, so repeated calls never stack
        // dialogs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏等待对话框
     */
    private void dismissLoadingDialog() {
        // Any pending dismiss message is dropped before the dialog is closed. Calling this with no
        // dialog showing is harmless.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Set only while registered. The null check in unregister makes a second call do nothing.
     */
    private BroadcastReceiver gBroadcastReceiver;

    /**
     * 注销广播事件
     */
    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    /**
     * 注册广播事件
     */
    private void registerBroadcastReceiver() {
        // The receiver object is created once and reused. Each message's JSON "type" decides what
        // is posted to gHandler.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String msg = intent.getStringExtra("rtnMsg");
                    JSONObject dataJSON;
                    try {
                        // A message that is not valid JSON, or has no "type", ends in the catch
                        // block and is only logged.
                        dataJSON = new JSONObject(msg);
                        switch (dataJSON.getInt("type")) {
                            // 设备断开 / 强制退出
                            case 8196:
                            case 49163:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                            // SD卡变化
                            case 49162:
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            // 获取文件系统成功
                            case 52995:
                                // During a delete the success ends the delete directly. Otherwise
                                // the list reload is posted 100 ms later, and it ignores the phone
                                // tab.
                                if (gIsDeleting)
                                    deleteEnd();
                                else {
                                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_SYS_SUCC, 100);
                                }
                                break;
                            // 获取文件系统失败
                            case 52996:
                                gHandler.sendEmptyMessage(MSG_REFRESH_FILE_SYS_FAIL);
                                break;
                            // 缩略图返回
                            case 52999:
                                String name = dataJSON.getString("name");
                                String bg = dataJSON.getString("thumburl");
                                // Thumbnails whose url contains "320x180" are dropped. Any other
                                // thumbnail is attached to the adapter by file name, and the grid
                                // is repainted.
                                if (bg.contains("320x180")) {
                                    break;
                                }
                                gAdapter.addFileExt(name, dataJSON);
                                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                break;
                            // 模式切换
                            case 53000:
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GLog.d(TAG, msg);
                }
            };
        }

        // Only the W18RTNMSG action is received, and the receiver is not exported: by its flag from
        // API 33, by the app's signature permission before it.
        IntentFilter filter = new IntentFilter();

        filter.addAction("W18RTNMSG");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, filter, GlobalParams.RECEIVER_PERMISSION, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_retry) {
            // Retry is accepted only when not editing, loading or deleting. It asks the device to
            // reload 500 ms later, and the result arrives through the broadcast.
            if (!isEdit && !gIsLoadingList && !gIsDeleting) {
                btn_retry.setVisibility(View.GONE);
                showLoadingDialog();
                gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500);
            }
        } else if (id == R.id.btn_select_all) {
            if (isEdit) {
                // The same button toggles: below the loaded count it selects everything, and at
                // the full count it clears the selection. The button's look follows the result.
                if (gAdapter.getSelectedCnt() < gCnt_now) {
                    int tmp = gAdapter.selectAll();
                    tv_title.setText(tmp + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                    if (tmp == gCnt_now) {
                        btn_select_all.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_select_none_selector));
                    }
                } else {
                    int tmp = gAdapter.selectNone();
                    tv_title.setText(tmp + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));
                    btn_select_all.setBackground(getResources().getDrawable(R.drawable.fsv_file_btn_select_all_selector));
                }
            }
        } else if (id == R.id.btn_back) {
            if (!gIsLoadingList) {
                W18DVToolApi.stopGetThumbs();
                if (isOfflineEnter) {
                    Intent intent = new Intent(FSVFileActivity.this, FSVConnectActivity.class);
                    startActivity(intent);
                } else {
                    if (isDownloading) {
                        GLog.d(TAG, "isDownloading....");
                        ToastUtil.showToast(FSVFileActivity.this, getResources().getString(R.string.downloading_plz_wait));
                        return;
                    }
                    Intent intent = new Intent(FSVFileActivity.this, FSVPreviewActivity.class);
                    // Unlike the back key, the on-screen back returns to the explorer screen when
                    // gPre equals "explorer".
                    if (gPre != null && gPre.equals(TAG_PRE_EXPLORER)) {
                        intent = new Intent(FSVFileActivity.this, FSVExplorerActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
            }
        } else if (id == R.id.btn_cancel || id == R.id.btn_edit) {
            refreshEdit();
        } else if (id == R.id.btn_download) {
            // Download, share and delete each first enter edit mode when pressed outside it.
            // Inside edit mode they act only when at least one item is selected.
            if (!isEdit) {
                refreshEdit();
            } else if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                downloadInit();
            }
        } else if (id == R.id.btn_share) {
            if (!isEdit) {
                refreshEdit();
            } else if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                // Sharing goes ahead only while W18DVToolApi reports no device connection.
                if (W18DVToolApi.isDeviceConnected()) {
                    showToast("");
                } else {
                    shareFiles();
                }
            }
        } else if (id == R.id.btn_delete) {
            if (!isEdit) {
                refreshEdit();
            } else if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                showConfirmDeleteDialog();
            }
        } else if (id == R.id.btn_file_phone) {
            onClickFilePhone();
        } else if (id == R.id.btn_file_device) {
            onClickFileDevice();
        }
    }
}
