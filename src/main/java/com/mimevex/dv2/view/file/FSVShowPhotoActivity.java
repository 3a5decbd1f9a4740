/*
 * Shows the files of the shared static JSON list in a swipeable pager, starting at the index
 * passed in the intent, with a top bar holding the current file's name, a selection toggle and a
 * delete button. Paging updates gIndex and gIndexObj, which the select toggle, video playback and
 * deletion all read. A delete runs as a chain: confirm dialog, a handler message that shows a
 * loading dialog, then a delayed message that removes the file on the device or in local storage
 * and returns to FSVFileActivity. Broadcasts on the W18RTNMSG action, received only between
 * onStart and onStop, can leave the screen on device loss, return to the list on a card status
 * update, or add file entries to the adapter.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.file.viewpagerindicator.HackyViewPager;
import com.mimevex.dv2.widget.FSVConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSVShowPhotoActivity extends Activity implements OnClickListener{

	private final String TAG = "FSVShowPhotoActivity";
	private RelativeLayout rl_top;
	private Button btn_back;
	private TextView tv_photoname;
	private LinearLayout ll_select;
	private ImageView iv_select_img;
	private Button btn_delete;
	
	private HackyViewPager gHackview;
	private FSVShowPhotoAdapter gAdapter;
	
	/**
	 * Static and read during onCreate, so it must hold the list before this activity starts; while
	 * it is null, updateTopBar returns early and the top bar stays blank.
	 */
	public static JSONArray gListFile = null;
	public static String gPathDirLocal;
	private String gName = "";
	private boolean gIsShowSelected = false;
	private boolean gIsSelected = false;
	private int gIndex = 0;
	/**
	 * Entry for the page on screen, refreshed by updateTopBar and again by deleteFileAndExit.
	 */
	private JSONObject gIndexObj;
	
	/**
	 * Receives taps and video-button presses from the pager adapter; both act on the page at
	 * gIndex.
	 */
	private FSVShowPhotoAdapter.ShowPhotoAdapterListener gShowPhotoAdapterListener = new FSVShowPhotoAdapter.ShowPhotoAdapterListener() {
		
		@Override
		public void onTapScreen() {
			GLog.d(TAG,"index:"+gIndex);
			// Taps toggle the top bar only in landscape; in portrait the bar keeps the state
			// onConfigurationChanged gave it.
			if(!isPortrait){
				GLog.d(TAG,"click photoview");
				if (rl_top.getVisibility() == View.GONE) {
					barsShow();
				} else {
					barsHidden();
				}
			}
		}

		@Override
		public void onClickVideoBtn() {
			GLog.d(TAG,"index:"+gIndex);
			String url = null;
			String url_sec_video = null;
			try {
				url = gIndexObj.getString("url");
				url_sec_video = gIndexObj.getString("url_sec_video");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			// The url is upper-cased before matching, so "clip_asmr.mp4" becomes "CLIP_ASMR.MP4"
			// and is played as is; any other url uses url_sec_video when it is non-empty and falls
			// back to url otherwise.
			if (url.toUpperCase().contains("ATLR") ||
					url.toUpperCase().contains("ASMR")) {
				intent.putExtra("video_path", url);
			} else {
				if(url_sec_video!=null && !"".equals(url_sec_video)){
					GLog.d(TAG,"index:"+gIndex+" play securl:"+url_sec_video);
					intent.putExtra("video_path", url_sec_video);
				}else{
					intent.putExtra("video_path", url);
				}
			}
			// Playback always opens without the selection UI, whatever gIsShowSelected is on this
			// screen.
			intent.putExtra("video_showselect",false);
			intent.putExtra("video_isselect",false);
			intent.putExtra("video_name",gName);
			
			intent.setClass(FSVShowPhotoActivity.this,FSVPlayVideoActivity.class);
			// The request code that onActivityResult checks.
			startActivityForResult(intent, FSVPlayVideoActivity.REQUEST_CODE_PLAY_VIDEO);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto_fsv);
		// Opened in landscape, taps toggle the bars from the start.
		isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		initView();
		initData();
		initHackView();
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
		unregusterBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A delete still pending after a finish (device lost, card change) must not run.
		gHandler.removeCallbacksAndMessages(null);
	}
	
	public static final String TAG_SHOWSELECT = "photo_showselect";
	public static String TAG_INDEX = "index";
	/**
	 * Passed back to FSVFileActivity in goBack so the list reopens at the same place; gTagFilePre
	 * is sent only when non-empty.
	 */
	public static int gTagFilePath = 0;
	public static String gTagFilePre = "";
	/**
	 * Shared selection list that the select toggle changes in place, so whoever holds this list
	 * sees the change.
	 */
	public static List<JSONObject> gListFileSelected = null;
	private void initView(){
		rl_top = (RelativeLayout)findViewById(R.id.top);
		btn_back = (Button)findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		tv_photoname = (TextView)findViewById(R.id.photoname);
		ll_select = (LinearLayout)findViewById(R.id.cancel);
		ll_select.setOnClickListener(this);
		iv_select_img = (ImageView)findViewById(R.id.select_img);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
	}
	
	private void initData(){
		Intent intent = getIntent();
		gIndex = intent.getIntExtra(TAG_INDEX, 0);
		gIsShowSelected = intent.getBooleanExtra(TAG_SHOWSELECT,false);
		updateTopBar();
	}
	
	/**
	 * Loads the entry at gIndex into gIndexObj, gName and gIsSelected, then sets the title and
	 * checkbox. A null list or an index past the end returns before the views change; for example,
	 * index 3 in a 3-entry list leaves the previous page's values shown.
	 */
	private void updateTopBar(){
		if(gListFile == null) return;
		if(gListFile.length() <= gIndex) return;
		if(gListFileSelected == null) return;
		try {
			gIndexObj = (JSONObject) gListFile.get(gIndex);
			gName = gIndexObj.getString("name");
			gIsSelected = isIngListFileSelected(gName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_photoname.setText(gName);
		updateSelectView();
	}
	
	private void updateSelectView(){
		// The selection control appears only when the intent asked for it; the checkbox image
		// still tracks gIsSelected either way.
		if(gIsShowSelected){
			ll_select.setVisibility(View.VISIBLE);
		}else{
			ll_select.setVisibility(View.GONE);
		}
		iv_select_img.setImageResource(gIsSelected ? R.drawable.fsv_file_file_item_selected : R.drawable.fsv_file_file_item_not_selected);
	}
	
	/**
	 * Linear scan matching on the name field. An entry without a name throws, which ends the scan
	 * and yields false.
	 */
	private boolean isIngListFileSelected(String name) {
		if (gListFileSelected == null) {
			return false;
		}
		
		if (gListFileSelected.size() <= 0) {
			return false;
		}
		
		try {
			for (int i = 0; i < gListFileSelected.size(); i++) {
				if(gListFileSelected.get(i).getString("name").equals(name)){
						return  true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  false;
	}
	
	private void initHackView(){
		gHackview = (HackyViewPager)findViewById(R.id.hackview);
		gAdapter = new FSVShowPhotoAdapter(this);
		gAdapter.setgListFile(gListFile);
		gAdapter.setgPathDirLocal(gPathDirLocal);
		gAdapter.setgShowPhotoAdapterListener(gShowPhotoAdapterListener);
		gHackview.setAdapter(gAdapter);
		// Must come after setAdapter; a pager with no adapter ignores the requested position.
		gHackview.setCurrentItem(gIndex);
		gHackview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
				GLog.d(TAG, "i:"+i);
				// Page changes are the only place gIndex moves after onCreate, so later actions
				// target the page on screen.
				gIndex = i;
				updateTopBar();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private static final int MSG_GO_BACK = 0xa001;
	private static final int MSG_HANDLE_DEL_OPTION = 0xa004;
	private static final int MSG_LOADING_DISMISS = 0xa005;
	private static final int MSG_DELETEFILEANDEXIT = 0xa006;
	/**
	 * Created on the thread that builds the activity, so every message, including the delayed
	 * delete, runs on the UI thread.
	 */
	private Handler gHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_GO_BACK:
				goBack();
				break;
			case MSG_HANDLE_DEL_OPTION:
				deleteOptions();
				break;
			case MSG_LOADING_DISMISS:
				dismissLoadingDialog();
				break;
			case MSG_DELETEFILEANDEXIT:
				deleteFileAndExit();
				break;
			default:
				break;
			}
		};
	};
	
	LoadingDialog dialog;
	/**
	 * Replaces any existing loading dialog with a new one that cannot be cancelled, so it stays up
	 * until dismissLoadingDialog runs.
	 */
	private void showLoadingDialog() {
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
	
	private void dismissLoadingDialog(){
		// Drops any queued dismiss message so it cannot fire after the dialog is gone.
		if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
			gHandler.removeMessages(MSG_LOADING_DISMISS);
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	FSVConfirmDialog gConfirmDialog;
	/**
	 * Builds a fresh yes/no dialog each time; No only closes it, Yes closes it and starts the
	 * delete chain.
	 */
	private void showConfirmDeleteDialog(){
		if(gConfirmDialog!=null){
			if(gConfirmDialog.isShowing()){
				gConfirmDialog.dismiss();
			}
			gConfirmDialog = null;
		}
		gConfirmDialog = new FSVConfirmDialog(this, R.style.normal_dialog);
		gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
		gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
		gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
		gConfirmDialog.setCancelText(getResources().getString(R.string.no));
		gConfirmDialog.cancelOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissConfirmDialog();
			}
		});
		
		gConfirmDialog.confirmOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissConfirmDialog();
				// Deletion is posted to the handler rather than run inside the click callback.
				gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
			}
		});
		gConfirmDialog.show();
	}
	
	private void dismissConfirmDialog(){
		if(gConfirmDialog!=null){
			if(gConfirmDialog.isShowing()){
				gConfirmDialog.dismiss();
			}
			gConfirmDialog = null;
		}
		
	}
	
	private void deleteOptions() {
		showLoadingDialog();
		// The actual delete fires 1500 ms later, while the loading dialog stays up; onDestroy
		// drops it if the screen finishes first.
		gHandler.sendEmptyMessageDelayed(MSG_DELETEFILEANDEXIT, 1500);
	}
	
	/**
	 * Reads the entry at gIndex again, so it acts on the page showing when the delayed message
	 * fires. If the lookup throws, path stays empty and the local-file branch is taken.
	 */
	private void deleteFileAndExit(){
		String path = "";
		String filename = "";
		try {
			gIndexObj = (JSONObject) gListFile.get(gIndex);
			filename = gIndexObj.getString("name");
			path = gIndexObj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// Remote files are deleted on the device, local ones from storage
		if(path.contains("http")) {
			W18DVToolApi.deleteDevFile(filename);
		} else {
			File file = new File(path);
			file.delete();
		}
				
		// Both branches end here: the loading dialog closes, then the file list reopens.
		dismissLoadingDialog();
		goBack();
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_delete) {
			showConfirmDeleteDialog();
		} else if (id == R.id.cancel) {
			// Flips the selection and adds or removes this page's entry in the shared list, then
			// redraws the checkbox.
			gIsSelected =!gIsSelected;
			if (gIsSelected){
				gListFileSelected.add(gIndexObj);				
			} else{
				gListFileSelected.remove(gIndexObj);				
			}
			updateSelectView();
		} else if (id == R.id.back) {
			goBack();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is routed through goBack, which opens the file list before finishing; super is not
		// called for this key.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set in onCreate and onConfigurationChanged; onTapScreen reads it to decide whether taps
	 * toggle the bar.
	 */
	private boolean isPortrait = true;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the top bar for a full-screen view and portrait shows it again; other
		// orientation values leave everything unchanged.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			isPortrait = false;
			changeLanscapeView();
			barsHidden();
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			isPortrait = true;
			changePortraitView();
			barsShow();
		}
	}
	
	private void changeLanscapeView() {
		
	}
	
	private void changePortraitView() {
		
	}
	
	private void barsShow() {
		rl_top.setVisibility(View.VISIBLE);
		rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
	}
	
	private void barsHidden() {
		rl_top.setVisibility(View.GONE);
		rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
	}
	

	/**
	 * With a connected device whose total card size reads zero or less, shows a card toast first;
	 * either way it opens FSVFileActivity with the stored path extras and finishes this screen.
	 */
	private void goBack(){
		if(W18DVToolApi.isDeviceConnected()){
			long cardsize = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
			if(cardsize <= 0){
				ToastUtil.showToast(this,getResources().getString(R.string.tfcard_pluginout));
			}
		}
		Intent intent = new Intent(FSVShowPhotoActivity.this, FSVFileActivity.class);
		intent.putExtra(FSVFileActivity.TAG_FILE_PATH, gTagFilePath);
		if(!"".equals(gTagFilePre)){
			intent.putExtra(FSVFileActivity.TAG_FILE_PRE, gTagFilePre);
		}
		startActivity(intent);
		finish();
	}
	public static final int REQUEST_CODE_SHOW_PHOTO = 0xb003;
	public static final int RESULT_CODE_SHOW_PHOTO = 0xb004;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GLog.d(TAG, "requestCode:"+requestCode+" resultCode:"+resultCode);
		if(requestCode == FSVPlayVideoActivity.REQUEST_CODE_PLAY_VIDEO){
			// A lost device finishes without opening the file list. A removed card goes through
			// goBack and opens it.
			if(resultCode == FSVPlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT){
				finish();
			} else if(resultCode == FSVPlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE) {
				// The card-removed case is posted to the handler, so goBack runs after this
				// callback returns.
				gHandler.sendEmptyMessage(MSG_GO_BACK);
			}
		}
	}
	
	private BroadcastReceiver gBroadcastReceiver = null;

	
	private void registerBroadcastReceiver(){
		if(gBroadcastReceiver == null){
			gBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The payload is a JSON string whose type field picks the action; a parse
					// failure is logged and the broadcast is ignored.
					String rtnMsg = intent.getStringExtra("rtnMsg");
					try {
						JSONObject jsonObj = new JSONObject(rtnMsg);
						int type = jsonObj.getInt("type");

						switch (type) {
							// The log line names this type. The activity jumps to FSVConnectActivity
							// through an Intent and then finishes.
							case 8196:
								GLog.d(TAG,"W18_TYPE_CONNECT_DEV_LOST");
								ToastUtil.showToast(FSVShowPhotoActivity.this, getResources().getString(R.string.device_lost));
								
								Intent connectIntent = new Intent(FSVShowPhotoActivity.this, FSVConnectActivity.class);
								startActivity(connectIntent);
								finish();
								break;
							case 49162:
								GLog.d(TAG,"W18_TYPE_UPDATE_TFCARD_STATUS");
								// Card status updates return to the file list through the handler.
								gHandler.sendEmptyMessage(MSG_GO_BACK);
								break;
							case 52999:
								String name = jsonObj.getString("name");
								String thumbUrl = jsonObj.getString("thumburl");
								// Only payloads whose thumburl contains 640x360 reach the adapter;
								// other thumbnails are ignored.
								if(thumbUrl.contains("640x360")){
									GLog.d(TAG, "addFileExt-"+name+" "+thumbUrl);
									gAdapter.addFileExt(name, jsonObj);
								}
								break;
							default:
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			};
		}
		// Registered again on each onStart because onStop unregisters; the receiver object is
		// rebuilt whenever the field was cleared.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("W18RTNMSG");
		// From API 33, the overload that takes flags registers the receiver with
		// RECEIVER_NOT_EXPORTED; before that, the app's signature permission guards it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(gBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(gBroadcastReceiver, intentFilter, GlobalParams.RECEIVER_PERMISSION, null);
		}
	}
	
	private void unregusterBroadcastReceiver(){
		if(gBroadcastReceiver!=null){
			unregisterReceiver(gBroadcastReceiver);
			// Clearing the field makes a second call a no-op. The next onStart then builds a new
			// receiver.
			gBroadcastReceiver = null;
		}	
	}
}
