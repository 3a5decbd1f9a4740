/*
 * Static helpers that forward each call to a platform method on the activity passed in. They cover
 * the runtime permission checks and requests for MainActivity, the three-argument registerReceiver
 * for each listed screen, and getDrawable for FSVPreviewActivity. Every method passes its
 * arguments through unchanged and returns the activity's result, so callers get the same return
 * values and exceptions as a direct call.
 */
package com.mimevex.dv2;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.connect.FSVConnectActivity;
import com.mimevex.dv2.view.download.DownloadActivity;
import com.mimevex.dv2.view.file.FSVExplorerActivity;
import com.mimevex.dv2.view.file.FSVFileActivity;
import com.mimevex.dv2.view.file.FSVPlayVideoActivity;
import com.mimevex.dv2.view.file.FSVShowPhotoActivity;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.view.setting.FSVSettingActivity;

/**
 * The registerReceiver overloads differ only in the activity type they accept. Nothing here checks
 * the running Android version before making a call, so the caller decides whether the platform
 * call is available.
 */
public final class ApiCompat {
	// MainActivity
	public static int checkSelfPermission(MainActivity activity, String permission) {
		// Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as reported by the
		// Activity method added in Android 6. MainActivity compares the result with
		// PERMISSION_GRANTED.
		return activity.checkSelfPermission(permission);
	}

	public static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) {
		// The outcome arrives later through the activity's onRequestPermissionsResult under the
		// same requestCode, not as a return value here.
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(MainActivity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	// ConnectMainFragmentActivity
	public static Intent registerReceiver(ConnectMainFragmentActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		// The flags value reaches the activity's registerReceiver as given, with no defaulting.
		// The returned Intent is whatever that call returns.
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVConnectActivity
	public static Intent registerReceiver(FSVConnectActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// DownloadActivity
	public static Intent registerReceiver(DownloadActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVExplorerActivity
	public static Intent registerReceiver(FSVExplorerActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVFileActivity
	public static Intent registerReceiver(FSVFileActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVPlayVideoActivity
	public static Intent registerReceiver(FSVPlayVideoActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVShowPhotoActivity
	public static Intent registerReceiver(FSVShowPhotoActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVPreviewActivity
	public static Intent registerReceiver(FSVPreviewActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVSettingActivity
	public static Intent registerReceiver(FSVSettingActivity activity, BroadcastReceiver receiver,
			IntentFilter filter, int flags) {
		return activity.registerReceiver(receiver, filter, flags);
	}

	// FSVPreviewActivity resources
	public static Drawable getDrawable(FSVPreviewActivity activity, int id) {
		// Looks up the drawable by resource id through the activity's own getDrawable and returns
		// it unchanged.
		return activity.getDrawable(id);
	}
}
