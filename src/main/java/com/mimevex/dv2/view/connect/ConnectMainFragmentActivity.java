/*
 * Hosts three fragments in a pager whose page is chosen by a radio group and forwards "W18RTNMSG"
 * broadcasts to the link and file fragments. initView adds the fragments as link, file, settings,
 * so pager indices 0, 1 and 2 must stay in step with the branches in onCheckedChanged. The
 * receiver is registered in onStart and unregistered in onStop, so the fragments get broadcasts
 * only between those two calls.
 */
package com.mimevex.dv2.view.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.widget.MFragmentPagerAdapter;
import com.mimevex.dv2.widget.MSlideViewPager;

import java.util.ArrayList;

public class ConnectMainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private final String TAG = "ConnectMainFragmentActivity";
	private RadioGroup group;
	private RadioButton[] radioButtons;
	private MFragmentPagerAdapter frAdapter;
	private ArrayList<Fragment> fragmentsList;
	private MSlideViewPager pager;
	private LinkFragment linkFragment;
	private FileFragment fileFragment;
	private SettingsFragment settingsFragment;

	private BroadcastReceiver gBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		initView();
	}

	private void initView() {
		GLog.d(TAG, "initView()");
		group = (RadioGroup) findViewById(R.id.cnt_radio);
		// The listener is attached before the first button is checked below, so that initial check
		// also goes through onCheckedChanged.
		group.setOnCheckedChangeListener(this);
		radioButtons = new RadioButton[]{
				(RadioButton) findViewById(R.id.cnt_btn_link),
				(RadioButton) findViewById(R.id.cnt_btn_file),
				(RadioButton) findViewById(R.id.cnt_btn_settings)};
		linkFragment = new LinkFragment();
		fileFragment = new FileFragment();
		settingsFragment = new SettingsFragment();
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(linkFragment);
		fragmentsList.add(fileFragment);
		fragmentsList.add(settingsFragment);
		pager = (MSlideViewPager) findViewById(R.id.cnt_viewpager);
		// A limit of 3 with only three pages keeps every page within reach of the current one, so
		// the fragments held in the fields stay the ones shown and refreshed.
		pager.setOffscreenPageLimit(3);
		pager.enabled = false;
		frAdapter = new MFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		pager.setAdapter(frAdapter);
		pager.setCurrentItem(0);
		// Checking the first button fires onCheckedChanged, which selects page 0 again; both steps
		// agree on the link page.
		radioButtons[0].setChecked(true);
	}

	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button id maps to the index its fragment was added at; an unknown id leaves the
		// page unchanged. The file page is refreshed after switching, the settings page before.
		if (checkedId == R.id.cnt_btn_link){
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.cnt_btn_file){
			pager.setCurrentItem(1);
			fileFragment.refreshPage();
		} else if (checkedId == R.id.cnt_btn_settings){
			settingsFragment.refreshInfos();
			pager.setCurrentItem(2);
		}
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

	private void unregisterBroadcastReceiver() {
		// The null check stops a second unregister, which would throw IllegalArgumentException;
		// clearing the field lets the next onStart build a fresh receiver.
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
					// The same "rtnMsg" string, which is null when the extra is absent, goes to
					// the link fragment first and then the file fragment.
					String recvMsg = intent.getStringExtra("rtnMsg");
					linkFragment.recvBrocast(recvMsg);
					fileFragment.recvBrocast(recvMsg);
					GLog.d(TAG, recvMsg);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("W18RTNMSG");

		// The not-exported flag takes effect from API 33 on; before it, the app's signature
		// permission does the same. Either way only this app's broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gBroadcastReceiver, filter, GlobalParams.RECEIVER_PERMISSION, null);
		}
	}

}
