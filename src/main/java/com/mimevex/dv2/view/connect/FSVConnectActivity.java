/*
 * Start screen that connects to the device through W18DVToolApi and then opens preview, explorer
 * or settings, depending on which button asked for the connection; the offline album opens without
 * any connection. A click records its destination in one of three flags and either starts a search
 * with a 15-second timeout or, if already connected, posts success at once. The broadcast receiver
 * turns device replies into success or timeout messages on gHandler, whose handleMessage stops the
 * dialog, clears the flags and navigates. The receiver lives between onStart and onStop.
 */
package com.mimevex.dv2.view.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.XFBaseActivity;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.file.FSVExplorerActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.view.setting.FSVSettingActivity;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FSVConnectActivity extends XFBaseActivity implements View.OnClickListener{
	private final String TAG = "FSVConnectActivity";
	private Button btn_back;
	private Button btn_connect;
	private Button btn_file;
	private Button btn_set;
	private Button btn_explorer;
	private TextView tv_title;

	LoadingDialog dialog;

	/**
	 * Each flag names the screen to open after connecting; while any is set, isClickCheck makes
	 * further clicks return early until clearClickCheck runs.
	 */
	private boolean isClickExplorer = false;
	private boolean isClickCheckRemote = false;
	private boolean isClickCheckSettings = false;
	/**
	 * isConnecting blocks a second search while one is pending; isConnectSucc lets the receiver
	 * pass on only the first success broadcast of a search.
	 */
	private boolean isConnecting = false;
	private boolean isConnectSucc = false;
	private final int MSG_CNT_USCC = 0xA001;//连接成功
	private final int MSG_CNT_OVERTIME = 0xA002;//连接失败

	private BroadcastReceiver gBroadcastReceiver;

	/**
	 * Built on the main thread during construction, so both messages are handled there, alongside
	 * the broadcast receiver.
	 */
	Handler gHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_CNT_USCC: {
					// Removing the pending timeout stops a later failure toast from following a
					// success.
					if (gHandler.hasMessages(MSG_CNT_OVERTIME))
						gHandler.removeMessages(MSG_CNT_OVERTIME);
					ToastUtil.showToast(FSVConnectActivity.this, getResources().getString(R.string.connect_success));
					dismissLoadingDialog();
					isConnecting = false;

					//清空缓存
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
					W18DVToolApi.cleanCache();

					// devType is only logged; if "devType" is missing the JSONException is printed
					// and the default value is logged.
					JSONObject devInfos = W18DVToolApi.getDevInfos();
					String devType = "";
					try {
						devType = devInfos.getString("devType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GLog.d(TAG, "goPreviewActivity -- devtype:"+devType);
					// The flags are checked in the order explorer, remote, settings, though
					// isClickCheck allows only one to be set at a time.
					if (isClickExplorer){
						goExlporer();
					} else if (isClickCheckRemote){
						goPreviewActivity();
					} else if (isClickCheckSettings){
						goSettings();
					}
					// Preview and explorer finish this activity, but settings does not, so the
					// flags must be cleared here or every later click would be ignored.
					clearClickCheck();
					break;
				}
				case MSG_CNT_OVERTIME: {
					// Reached from the 15000 ms delayed message or straight from the receiver on a
					// failure type; removing the pending delayed one stops a second failure toast.
					if (gHandler.hasMessages(MSG_CNT_OVERTIME))
						gHandler.removeMessages(MSG_CNT_OVERTIME);
					ToastUtil.showToast(FSVConnectActivity.this, getResources().getString(R.string.connect_overtime));
					dismissLoadingDialog();
					isConnecting = false;
					clearClickCheck();
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_fsv);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setOnClickListener(this);

		btn_connect = (Button) findViewById(R.id.btn_connect);
		btn_connect.setOnClickListener(this);

		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);

		btn_explorer = (Button) findViewById(R.id.btn_explorer);
		btn_explorer.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		// The title is the app name followed by " V" and the version name, e.g. version "1.2"
		// gives "<name> V1.2"; if the lookup throws, only the name is shown.
		String titleStr = getResources().getString(R.string.app_name);

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versionStr = " V"+packageInfo.versionName;
			titleStr += versionStr;
		} catch (Exception e) {
		}
		tv_title.setText(titleStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	private void onClickConnect() {
		GLog.d(TAG);
		// Returns without searching when already connected, so callers must post success
		// themselves in that case.
		if (isConnecting) {
			return;
		}
		if (W18DVToolApi.isDeviceConnected()) {
			return;
		}
		isConnecting = true;
		// Reset so the receiver accepts the first success broadcast of this new search.
		isConnectSucc = false;
		showLoadingDialog();
		W18DVToolApi.searchDevice();
		// 15*1000 = 15000 ms; if no success arrives before then, the timeout branch closes the
		// dialog.
		gHandler.sendEmptyMessageDelayed(MSG_CNT_OVERTIME,15*1000);
	}

	private void onClickCheckRemote() {
		GLog.d(TAG);
		if (isClickCheck()){
			return;
		}
		// Set the flag only after these checks pass, because the handler reads it later to pick
		// the next screen.
		if (isConnecting) return;
		if (!W18DVToolApi.isDeviceConnected()) {
			isClickCheckRemote = true;
			onClickConnect();
		} else {
			isClickCheckRemote = true;
			gHandler.sendEmptyMessage(MSG_CNT_USCC);
		}
	}

	private void onClickCheckSettings() {
		GLog.d(TAG);
		if (isClickCheck()){
			return;
		}
		if (isConnecting) return;
		if (!W18DVToolApi.isDeviceConnected()) {
			isClickCheckSettings = true;
			onClickConnect();
		} else {
			isClickCheckSettings = true;
			gHandler.sendEmptyMessage(MSG_CNT_USCC);
		}
	}

	private void onClickExplorer() {
		GLog.d(TAG);
		if (isClickCheck()){
			return;
		}
		if (isConnecting) return;
		if (!W18DVToolApi.isDeviceConnected()) {
			isClickExplorer = true;
			// The explorer button background changes only when a search starts, not when already
			// connected.
			btn_explorer.setBackground(getResources().getDrawable(R.drawable.fsv_connect_bg_go));
			onClickConnect();
		} else {
			isClickExplorer = true;
			gHandler.sendEmptyMessage(MSG_CNT_USCC);
		}
	}

	private void showLoadingDialog(){
		// Not cancelable, so the dialog stays until the handler dismisses it; dismissing nulls the
		// field and the next show builds a new one.
		if(dialog == null){
			dialog = new LoadingDialog(this, R.style.normal_dialog);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	private void dismissLoadingDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	private void goPreviewActivity() {
		Intent intent = new Intent();
		intent.setClass(FSVConnectActivity.this, FSVPreviewActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so going back from preview does not return here.
		finish();
	}

	private void goExlporer() {
		Intent intent = new Intent();
		intent.setClass(FSVConnectActivity.this, FSVExplorerActivity.class);
		startActivity(intent);
		finish();
	}

	private void goSettings(){
		// Unlike the other two destinations, this one leaves the activity running.
		FSVSettingActivity.enterFromActivity(this,true);
	}

	private void onClickOffLineAlbum() {
		GLog.d(TAG);
		// Opens the album with the phone path and no connection check, then finishes this screen.
		Intent intent = new Intent(FSVConnectActivity.this, FSVFileActivity.class);
		intent.putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_PHONE);
		startActivity(intent);
		finish();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.btn_connect) {
			onClickCheckRemote();
		} else if (vId == R.id.btn_file) {
			onClickOffLineAlbum();
		} else if (vId == R.id.btn_set) {
			onClickCheckSettings();
		} else if (vId == R.id.btn_explorer) {
			onClickExplorer();
		} else if (vId == R.id.btn_back) {
			// Back ends the whole process instead of just finishing this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void unregisterBroadcastReceiver() {
		if (gBroadcastReceiver != null) {
			unregisterReceiver(gBroadcastReceiver);
			gBroadcastReceiver = null;
		}
	}

	//注册广播
	private void registerBroadcastReceiver() {
		if (gBroadcastReceiver == null) {
			gBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String recvMsg = intent.getStringExtra("rtnMsg");
					try {
						JSONObject jsonObject = new JSONObject(recvMsg);
						int type = jsonObject.getInt("type");
						// Type 12290 and 52993 are handled as failure and sent to the timeout
						// branch at once, 53000 as success; any other type is only logged.
						if (type==12290){
							gHandler.sendEmptyMessage(MSG_CNT_OVERTIME);
						} else if (type==52993){
							gHandler.sendEmptyMessage(MSG_CNT_OVERTIME);
						} else if (type==53000){
							// Repeated success broadcasts are dropped until onClickConnect resets
							// the flag for the next search.
							if (isConnectSucc) return;
							isConnectSucc = true;
							gHandler.sendEmptyMessage(MSG_CNT_USCC);
						}
					} catch (JSONException e) {
						// A reply that is not JSON or has no "type" is printed and otherwise
						// ignored, so the timeout still decides the outcome.
						e.printStackTrace();
					}
					Log.d(TAG, recvMsg);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("W18RTNMSG");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gBroadcastReceiver, filter, GlobalParams.RECEIVER_PERMISSION, null);
		}
	}

	/**
	 * 清除相关的点击
	 */
	private void clearClickCheck() {
		// Called after both success and timeout, so a failed attempt leaves every button usable
		// again.
		isClickExplorer = false;
		isClickCheckRemote = false;
		isClickCheckSettings = false;
	}

	/**
	 * 是否已经点击过 查看远程视频，查看设置，进入explorer界面
	 */
	private boolean isClickCheck() {
		// True while any destination is pending, i.e. between a click and the handler's success or
		// timeout branch.
		if(isClickExplorer||isClickCheckRemote||isClickCheckSettings) return true;
		return false;
	}
}
