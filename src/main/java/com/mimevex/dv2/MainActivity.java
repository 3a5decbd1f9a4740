/*
 * Splash screen that stores the display size in GlobalParams, starts the image loader and the
 * device tool API, and opens FSVConnectActivity after a delay once storage permission is settled.
 * onCreate ends in getPermissions. That method either asks for WRITE_EXTERNAL_STORAGE, only below
 * Android 11, or posts MSG_GO_CONNECT to gHandler three seconds ahead. A denial reported to
 * onRequestPermissionsResult sends the user to the app details settings screen. Returning from
 * that screen runs getPermissions again, so the check repeats on each return. isJump carries the
 * state between these callbacks.
 */
package com.mimevex.dv2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.connect.FSVConnectActivity;

import java.util.ArrayList;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    private final static int TM_GO_CONNECT = 3000;//3s
    private final int MSG_GO_CONNECT = 0xA001;
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. Only MSG_GO_CONNECT is acted on; any other message is ignored.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GO_CONNECT) {
                goConnect();
            }
        }
    };

    private boolean isPermitEnd = false;          //True once the permission request has been handled
    private int permission_count;                 //Permission counter
    private String permissionInfo;
    /**
     * getPermissions resets this to 0. Once it is set, onRequestPermissionsResult opens the
     * settings screen at most once per result and does not post the delayed connect.
     */
    private int isJump; //1 once the app details settings screen has been opened
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.activity_main);
        // These are the pixel sizes in whatever orientation is current, yet they are stored below
        // as the portrait width and height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width_portrait = dm.widthPixels;
        int height_portrait = dm.heightPixels;
        float density = dm.density;
        Log.d("Mainactivity", "width="+width_portrait+" height="+height_portrait + " density=" + density + " densityDpi=" + dm.densityDpi);
        GlobalParams.HEIGHT_PORTRAIT = height_portrait;
        GlobalParams.WIDTH_PORTRAIT = width_portrait;
        GlobalParams.DEV_DENSITY = density;
        GlobalParams.STATUS_BAR_HEIGHT = getStatusHeight(MainActivity.this);
        // Each value uses integer division, which floors. For example, a screen 1080 px wide with
        // four items per line and a spacing of 10 gives an item width of 1080 / 4 = 270 and a
        // content width of (1080 - 40) / 4 = 260. A height of 1920 then fits 1920 / 270 = 7 rows,
        // so a page holds 28 items.
        GlobalParams.ALBUM_ITEM_WIDTH = GlobalParams.WIDTH_PORTRAIT/ GlobalParams.ALBUM_CNT_PER_LINE;
        GlobalParams.ALBUM_ITEM_CONTENT_WIDTH = (GlobalParams.WIDTH_PORTRAIT - (GlobalParams.ALBUM_ITEM_SPACING * GlobalParams.ALBUM_CNT_PER_LINE)) / GlobalParams.ALBUM_CNT_PER_LINE;;
        GlobalParams.ALBUM_CNT_PRE_PAGE = (GlobalParams.HEIGHT_PORTRAIT/ GlobalParams.ALBUM_ITEM_WIDTH) * GlobalParams.ALBUM_CNT_PER_LINE;
        GLog.d(TAG,"\nALBUM_ITEM_WIDTH:" + GlobalParams.ALBUM_ITEM_WIDTH + "\n,ALBUM_ITEM_CONTENT_WIDTH:" + GlobalParams.ALBUM_ITEM_CONTENT_WIDTH + "\n,ALBUM_CNT_PRE_PAGE:" + GlobalParams.ALBUM_CNT_PRE_PAGE);
        //ImageLoader初始化
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.this).threadPoolSize(10).build();
        // Sets up the shared ImageLoader singleton with the ten-thread pool configured on the line
        // above.
        ImageLoader.getInstance().init(config);
        com.lanterel.api.W18DVToolApi.init(getApplicationContext());

        // Permission handling decides when goConnect runs; no other step in onCreate schedules it.
        getPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving or recreating during the splash delay must not open the connect screen later.
        gHandler.removeMessages(MSG_GO_CONNECT);
    }
    /**
     * Returns the status bar height in pixels. It first reads the top of the window's visible
     * display frame. If that is 0, it reads the platform's internal status_bar_height dimension
     * through reflection. Any of the caught reflection errors leaves the result at 0.
     */
    private int getStatusHeight(Activity activity){
        int statusHeight = 0;
        Rect localRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if(0 == statusHeight){
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                // The static field holds the dimension resource id, which is read as text through
                // toString and parsed back to an int.
                int dimenId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(dimenId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }
    /**
     * Starts the connect screen and finishes this one, so back navigation does not return to the
     * splash. The transition override placed after finish applies push_no_anim as both the enter
     * and the exit animation.
     */
    private void goConnect(){
        GLog.d(TAG,"");
        Intent connectIntent = new Intent(MainActivity.this, FSVConnectActivity.class);
        startActivity(connectIntent);
        finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_no_anim);
    }

    /**
     * The same request code is used for the runtime permission request and for the settings screen
     * launch; onActivityResult matches on it.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * On Android 6 and later, this resets isJump and asks only for WRITE_EXTERNAL_STORAGE, and
     * only below Android 11 when it is not yet granted. With nothing to ask, or below Android 6,
     * it schedules goConnect after TM_GO_CONNECT. onActivityResult calls it again, so a permission
     * granted in settings leads to the delayed connect.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission_count = 0;
            isJump = 0;
            ArrayList<String> mRequestPermissions = new ArrayList<String>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (ApiCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                        != PackageManager.PERMISSION_GRANTED) {
                    mRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (mRequestPermissions.size() > 0) {
                ApiCompat.requestPermissions(MainActivity.this,mRequestPermissions.toArray(new String[mRequestPermissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                isPermitEnd = true;
                gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);
            }
        }
        else{
            isPermitEnd = true;
            gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);       //Compatible Android 5 and below
        }
    }

    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (ApiCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ApiCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission))
                return true;
            else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Every result is checked, but only the first denied one opens the settings screen, because
     * isJump then becomes 1. With no denial, the connect message is posted with the usual delay.
     * For example, results {DENIED} open settings and post nothing, and the flow continues in
     * onActivityResult. An empty result array, which the platform delivers when a request is
     * interrupted, counts as all allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int length = permissions.length;
        GLog.d(TAG, "request permission --- size:" + length);
        for( int k = 0; k < length; k++){
            GLog.d(TAG, "request permission ---:" + permissions[k] + " result:" + grantResults[k]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(grantResults[k] == PackageManager.PERMISSION_DENIED){
                    if(0 == isJump){
                        isJump = 1;
                        GLog.d(TAG, "request permissions：" + permissions[k] +  " is not allow");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, SDK_PERMISSION_REQUEST);
                    }
                }
            }
        }
        if(0 == isJump){
            GLog.d(TAG,"permissions permission is all allow");
            gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);
        }
        isPermitEnd = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return carrying SDK_PERMISSION_REQUEST runs the permission check again; other
        // request codes are ignored. resultCode is not checked, because getPermissions reads the
        // permission state afresh.
        switch (requestCode){
            case SDK_PERMISSION_REQUEST:
                getPermissions();
                break;
        }
    }
}
