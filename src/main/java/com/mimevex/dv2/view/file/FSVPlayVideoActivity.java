/*
 * Plays one video, given by a local path or an HTTP URL in the launching intent, with ExoPlayer
 * behind custom controls: a play/pause button, a seek bar in 100 ms steps, and a current-time
 * label refreshed every 500 ms through a handler loop. The player is created 1.5 s after onCreate
 * behind a loading dialog, and releasePlayer stores its position and play flag before dropping it.
 * The flags gPlayWhenReady, gIsSBTracking, gIsSBTracked and gIsEnterBg are shared by the player
 * listener, the lifecycle callbacks and the click and seek handlers, and decide when playback
 * resumes. A broadcast receiver, live between onStart and onStop, finishes the screen with a
 * result code when the device connection or the card is lost. The screen can also delete the file,
 * and can toggle a selection flag that is returned to the caller.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.widget.FSVConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FSVPlayVideoActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = FSVPlayVideoActivity.class.getSimpleName();
    /**
     * Intent extra keys read in initData; the caller supplies the path or URL, the display name,
     * whether the select toggle is shown, and its starting state.
     */
    public static final String TAG_VIDEO_NAME = "video_name";
    public static final String TAG_VIDEO_URL = "video_path";
    public static final String TAG_VIDEO_SHOWSELECT = "video_showselect";
    public static final String TAG_VIDEO_ISSELECT = "video_isselect";
    /**
     * Codes for the caller's onActivityResult: the request code to start this screen with, and the
     * two result codes set just before finishing on connection loss or card removal.
     */
    public static final int REQUEST_CODE_PLAY_VIDEO = 0xb001;
    public static final int RESULT_CODE_PLAY_VIDEO_LOST_CNT = 0xb002;
    public static final int RESULT_CODE_PLAY_VIDEO_CARD_REMOVE = 0xb003;
    /**
     * Set in onStop and cleared in onResume, so the READY handler can tell that preparation
     * finished while the screen was hidden.
     */
    private boolean gIsEnterBg = false;
    private String gVideoPath = "";
    private String gVideoName = "";
    private boolean gIsShowSelected = false;
    private boolean gIsSelected = false;


    private RelativeLayout rl_top;
    private Button btn_back;
    private TextView tv_videoname;
    private LinearLayout ll_select;
    private ImageView iv_select_img;
    private RelativeLayout rl_controller;
    private TextView tv_time_current, tv_time_total;
    private SeekBar seekBar;
    private Button btn_playback;

    private Button btn_delete;




    private ProgressBar pb_loading;
    private PlayerView gPlayerView;
    private ExoPlayer player;
    /**
     * Position in ms and window index saved by releasePlayer, then passed to seekTo when
     * initializePlayer builds the next player.
     */
    private long playbackPosition;
    private int currentWindow;
    /**
     * Duration and position in ms from the last updateTimeLine or updateProgress; gTotal stays 0
     * until a positive duration is known, and onStopTrackingTouch clamps against it.
     */
    private long gTotal = 0;
    private long gCurrent = 0;
    /**
     * The intended play state, mirrored into player.setPlayWhenReady at every change; it starts
     * true so the first player starts at once, and releasePlayer overwrites it with the player's
     * own flag.
     */
    private boolean gPlayWhenReady = true;

    /**
     * Drives the controls from player events; only the timeline, state and error callbacks change
     * anything, the rest only log.
     */
    Player.EventListener gEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            GLog.d(TAG);
            // Before preparation the player is idle and its duration is not known yet, so the
            // labels are only refreshed once the state is past idle.
            if(player != null && player.getPlaybackState() > Player.STATE_IDLE)
                updateTimeLine();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            GLog.d(TAG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Each state sets the button icon and seek bar; the start icon means "tap to play",
            // the pause icon means "tap to pause".
            GLog.d(TAG, "playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
            switch (playbackState){
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    // The spinner shows while data loads and READY hides it; the start icon is
                    // shown because nothing plays while buffering.
                    loadingShow();
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    break;
                case Player.STATE_READY:
                    loadingHide();
                    updateTimeLine();
                    // READY with play intended: enable seeking; if the screen went to the
                    // background while preparing, pause now so it does not play unseen.
                    if(gPlayWhenReady) {
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                        seekBar.setEnabled(true);
                        if(gIsEnterBg) {
                            GLog.d(TAG, " start play but enterbg then pause!");
                            gPlayWhenReady = false;
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                            player.setPlayWhenReady(gPlayWhenReady);
                        }
                    } else {
                        // READY after a seek: onStartTrackingTouch paused the player, so the flag
                        // set in onStopTrackingTouch resumes playback once the seek target is
                        // ready and re-enables the seek bar.
                        if(gIsSBTracked){
                            gPlayWhenReady = true;
                            player.setPlayWhenReady(gPlayWhenReady);
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                            gIsSBTracked = false;
                            seekBar.setEnabled(true);
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // At the end the seek bar is disabled and reset to zero, and the play flag
                    // cleared. The saved position is not updated here, so the next
                    // initializePlayer seeks to whatever releasePlayer last stored, zero if it
                    // never ran.
                    gPlayWhenReady = false;
                    seekBar.setEnabled(false);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                    tv_time_current.setText(secToTime(0));
                    seekBar.setProgress(0);
                    // Repeat mode is always set to OFF in initializePlayer, so after the end the
                    // player is released and the references are dropped. Because player is null,
                    // the next playback click builds a new player through onClick. gPlayWhenReady
                    // is reset so that player starts playing.
                    if(player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
                        player.release();
                        player = null;
                        gPlayerView = null;
                        gPlayWhenReady = true;
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            GLog.d(TAG, "repeatMode:"+repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            GLog.d(TAG, "shuffleModeEnabled:"+shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The seek bar stays disabled after an error, because nothing re-enables it until a
            // later READY state.
            GLog.d(TAG, "error:" + error);
            seekBar.setEnabled(false);
            // TYPE_SOURCE means the media could not be loaded or read. It gets the file error text,
            // and every other type gets the generic play error.
            if(error.type == ExoPlaybackException.TYPE_SOURCE){
                showToast(getResources().getString(R.string.file_err));
            } else {
                showToast(getResources().getString(R.string.play_err));
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            GLog.d(TAG, "reason:"+reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            GLog.d(TAG, "playbackParameters:"+playbackParameters);
        }

        @Override
        public void onSeekProcessed() {
            GLog.d(TAG);
        }
    };

    private final int MSG_UPDATE_PROGRESS = 0xa001;
    private final int MSG_DEVICE_LOST_CNT = 0xa002;
    private final int MSG_UPDATE_CARD_STATUS = 0xa003;
    private final int MSG_HANDLE_DEL_OPTION = 0xa004;
    private final int MSG_LOADING_DISMISS = 0xa005;
    private final int MSG_DELETEFILEANDEXIT = 0xa006;
    private final int MSG_INITPLAYER = 0xa007;
    /**
     * Runs the work posted by the receiver, the dialogs and the delayed steps. The progress loop
     * is a chain of MSG_UPDATE_PROGRESS messages, one every 500 ms.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_DEVICE_LOST_CNT:
                    ToastUtil.showToast(FSVPlayVideoActivity.this, getResources().getString(R.string.device_lost));
                    releasePlayer();
                    setResult(RESULT_CODE_PLAY_VIDEO_LOST_CNT);
                    finish();
                    break;
                case MSG_UPDATE_CARD_STATUS:
                    // A card total of zero or less is taken as the card being gone; the player is
                    // released before finish so the stored position and flag are kept.
                    long free = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if(free <= 0){
                        ToastUtil.showToast(FSVPlayVideoActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        releasePlayer();
                        setResult(RESULT_CODE_PLAY_VIDEO_CARD_REMOVE);
                        finish();
                    }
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
                case MSG_INITPLAYER:
                    initializePlayer();
                    break;
            }
        }
    };

    private BroadcastReceiver gBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_playvideo_fsv);
        initView();
        initData();
        showLoadingDialog();
        // The loading dialog covers the 1.5 s wait, and initializePlayer dismisses it when the
        // message arrives.
        gHandler.sendEmptyMessageDelayed(MSG_INITPLAYER, 1500);
    }

    @Override
    protected void onResume() {
        GLog.d(TAG);
        super.onResume();
        // On return from the background, a ready player that is paused is set playing again with
        // the pause icon. If the player is not yet ready, the READY handler deals with the state
        // instead.
        if(gIsEnterBg) {
            gIsEnterBg = false;
            if(player != null && player.getPlaybackState() == Player.STATE_READY){
                if(!gPlayWhenReady){
                    gPlayWhenReady = true;
                    player.setPlayWhenReady(gPlayWhenReady);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG);
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        GLog.d(TAG);
        super.onStop();
        // The receiver only exists between onStart and onStop, so device and card events are not
        // handled in the background.
        unregusterBroadcastReceiver();
        gIsEnterBg = true;
        // Only a player that is ready and playing is paused here; gIsEnterBg is still set, so a
        // player that becomes ready later pauses itself.
        if(player != null && player.getPlaybackState() == Player.STATE_READY && gPlayWhenReady == true){
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
        }
    }

    @Override
    protected void onDestroy() {
        GLog.d(TAG);
        super.onDestroy();
        // A player init still pending (leaving within 1.5 s) must not run after finish.
        gHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    private void initView(){
        rl_top = (RelativeLayout)findViewById(R.id.top);
        btn_back = (Button)findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_videoname = (TextView)findViewById(R.id.videoname);
        ll_select = (LinearLayout)findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = (ImageView)findViewById(R.id.select_img);
        rl_controller = (RelativeLayout)findViewById(R.id.controller);
        tv_time_current = (TextView)findViewById(R.id.time_current);
        tv_time_total = (TextView)findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setEnabled(false);
        btn_playback = (Button)findViewById(R.id.playback);
        btn_playback.setOnClickListener(this);
        pb_loading = (ProgressBar)findViewById(R.id.loading);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        // Missing extras leave the path and name null and both flags false.
        gVideoPath = intent.getStringExtra(TAG_VIDEO_URL);
        gVideoName = intent.getStringExtra(TAG_VIDEO_NAME);
        gIsShowSelected = intent.getBooleanExtra(TAG_VIDEO_SHOWSELECT, false);
        gIsSelected = intent.getBooleanExtra(TAG_VIDEO_ISSELECT, false);
        updateTopBar();
    }

    private void updateTopBar(){
        tv_videoname.setText(gVideoName);
        updateSelectView();
    }
    private void updateSelectView(){
        if(gIsShowSelected) {
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
        // The select icon reflects gIsSelected even when the toggle row is hidden.
        iv_select_img.setImageResource(gIsSelected ? R.drawable.fsv_file_file_item_selected : R.drawable.fsv_file_file_item_not_selected);
    }

    private void loadingShow(){
        pb_loading.setVisibility(View.VISIBLE);
    }
    private void loadingHide(){
        pb_loading.setVisibility(View.GONE);
    }

    private void showToast(String text) {
        Toast.makeText(FSVPlayVideoActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Called on READY and on timeline changes; it reads the duration and position, scales the seek
     * bar and restarts the progress loop. Example: a 125000 ms duration shows "02:05" and sets the
     * max to 1250.
     */
    private void updateTimeLine(){
        gTotal = player.getDuration();
        gCurrent = player.getCurrentPosition();
        GLog.d(TAG, " total:"+gTotal, " current:"+gCurrent);
        if(gTotal > 0){
            tv_time_total.setText(secToTime((int) (gTotal / 1000)));
            // one seekbar step is 100 ms
            seekBar.setMax((int)(gTotal / 100));
            gHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        // The reported position can be negative, so it is clamped to 0 before the label and bar
        // are set.
        if(gCurrent < 0){
            gCurrent = 0;
        }
        tv_time_current.setText(secToTime((int)(gCurrent / 1000)));
        seekBar.setProgress((int)(gCurrent / 100));
    }

    private void updateProgress(){
        // Any queued tick is dropped first, so only one 500 ms chain runs even when updateTimeLine
        // and the loop both post.
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS))
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        // The loop stops, without a reschedule, while the user drags or a seek is pending, while
        // paused, or when there is no prepared player; updateTimeLine or a new READY state starts
        // it again.
        if(!gIsSBTracking && !gIsSBTracked && gPlayWhenReady && player != null && player.getPlaybackState() > Player.STATE_IDLE){
            if(player.getPlaybackState() == Player.STATE_ENDED){
                tv_time_current.setText(secToTime(0));
                seekBar.setProgress(0);
            } else {
                gCurrent = player.getCurrentPosition();
                if(gCurrent < 0){
                    gCurrent = 0;
                }
                tv_time_current.setText(secToTime((int)(gCurrent / 1000)));
                seekBar.setProgress((int)(gCurrent / 100));
                // Each tick reschedules itself only while playing and not ended.
                gHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
            }
        }
    }

    /**
     * Formats whole seconds as mm:ss below an hour and as hh:mm:ss below a day; from a day on it
     * returns day, hour and minute with unit suffixes and no seconds. Example: 125 gives "02:05"
     * and 3725 gives "01:02:05"; 0 or a negative value gives "00:00".
     */
    private String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // Example: 3725 s gives minute 62, so hour 1, minute 62 % 60 = 2, and second 3725
                // - 3600 - 120 = 5.
                hour = minute / 60;
                if (hour < 24) {
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                } else {
                    // Example: 90061 s gives minute 1501 and hour 25, so day 1, hour 1, and minute
                    // 1501 - 1440 - 60 = 1.
                    int day = hour / 24;
                    hour = hour % 24;
                    minute = minute - day * 24 * 60 - hour * 60;
                    timeStr = unitFormat(day)+"天"+unitFormat(hour)+"小时"+unitFormat(minute)+"分钟";
                }
            }
        }
        return timeStr;
    }
    /**
     * Pads 0 to 9 to two digits; negative values and values of 10 or more are printed as they are.
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
    /**
     * Releases the player and chooses where to go. With no device connection it opens the file
     * list on the phone path; with the device connected it just finishes if the card has a
     * positive total size, and otherwise shows a toast and opens the preview screen.
     */
    private void clickBack(){
        releasePlayer();
        if (!W18DVToolApi.isDeviceConnected()){
            Intent intent = new Intent(FSVPlayVideoActivity.this, FSVFileActivity.class);
            intent.putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_PHONE);
            startActivity(intent);
            finish();
            return;
        }
        long free = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
        if(free > 0) {
            finish();
        } else {
            ToastUtil.showToast(FSVPlayVideoActivity.this, getResources().getString(R.string.tfcard_pluginout));
            Intent intent = new Intent(FSVPlayVideoActivity.this, FSVPreviewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    LoadingDialog dialog;
    /**
     * Any dialog already shown is dismissed and replaced, so at most one loading dialog exists; it
     * cannot be cancelled with back and is only closed by dismissLoadingDialog.
     */
    private void showLoadingDialog(){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(FSVPlayVideoActivity.this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if(!dialog.isShowing()) {
            dialog.show();
        }
    }
    private void dismissLoadingDialog(){
        // A pending delayed dismiss is removed, so it cannot act on a dialog shown later.
        if(gHandler.hasMessages(MSG_LOADING_DISMISS))
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    FSVConfirmDialog gConfirmDialog;
    /**
     * As with the loading dialog, any earlier confirm dialog is replaced; "yes" closes it and
     * posts the delete step, "no" only closes it.
     */
    private void showConfirmDeleteDialog(){
        if(gConfirmDialog != null){
            if(gConfirmDialog.isShowing()){
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
        gConfirmDialog = new FSVConfirmDialog(FSVPlayVideoActivity.this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));
        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();
    }
    private void dismissConfirmDialog() {
        if(gConfirmDialog != null){
            if(gConfirmDialog.isShowing()){
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /**
     * The player is released before the file is deleted, and the delete runs 1.5 s later behind
     * the loading dialog.
     */
    private void deleteOptions(){
        showLoadingDialog();
        releasePlayer();
        gHandler.sendEmptyMessageDelayed(MSG_DELETEFILEANDEXIT, 1500);
    }

    private void deleteFileAndExit() {
        // A path that contains "http" names a file on the device, which is deleted through the
        // device API by display name; any other path is deleted on the phone, and the boolean from
        // File.delete is not checked.
        if(gVideoPath.contains("http")){
            W18DVToolApi.deleteDevFile(gVideoName);
        } else {
            File file = new File(gVideoPath);
            file.delete();
        }
        dismissLoadingDialog();
        clickBack();
    }

    /**
     * Builds a fresh player on each call: after the initial delay, and again from the play button
     * after the player was dropped at the end. The view is looked up again because the ENDED
     * handler clears gPlayerView.
     */
    private void initializePlayer() {
        dismissLoadingDialog();
        gPlayerView = findViewById(R.id.video_view);
        gPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                GLog.d(TAG, "click video_view");
                // A tap on the video toggles the top and bottom bars.
                if(rl_controller.getVisibility() == View.GONE)
                    barsShow();
                else
                    barsHidden();
                // Returning false leaves the touch unconsumed, so the player view still gets the
                // event.
                return false;
            }
        });
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        gPlayerView.setPlayer(player);
        // The play flag and the saved window and position are applied before prepare, so after a
        // release and rebuild the new player gets the stored values.
        player.setPlayWhenReady(gPlayWhenReady);
        player.seekTo(currentWindow, playbackPosition);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(gEventListener);
        Uri uri = Uri.parse(gVideoPath);
        MediaSource mediaSource;
        // The same "http" substring test as in deleteFileAndExit picks an HTTP data source for
        // device URLs and a default data source for local paths.
        if(gVideoPath.contains("http")){
            mediaSource = buildMediaSourceFromNet(uri);
        } else {
            mediaSource = buildMediaSourceFromLocal(uri);
        }
        player.prepare(mediaSource, true, false);
    }

    private MediaSource buildMediaSourceFromLocal(Uri uri) {
        // Local and network sources both use an extractor source for a single file; they differ
        // only in the data source factory, which gets the same user agent.
        DefaultDataSourceFactory dfactory = new DefaultDataSourceFactory(this, "scsoft");
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dfactory);
        return factory.createMediaSource(uri);
    }

    private MediaSource buildMediaSourceFromNet(Uri uri) {
        DefaultHttpDataSourceFactory dfactory = new DefaultHttpDataSourceFactory("scsoft");
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dfactory);
        return factory.createMediaSource(uri);
    }

    /**
     * Stores position, window and play flag before release, so a later initializePlayer picks them
     * up; with no player it does nothing, so calling it twice is harmless.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            gPlayWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid == R.id.btn_delete){
            showConfirmDeleteDialog();
        } else if(vid == R.id.back){
            clickBack();
        }else if(vid == R.id.cancel){
            // Each toggle replaces the earlier result, so the caller only gets the last selection
            // state with RESULT_OK.
            gIsSelected = !gIsSelected;
            setResult(RESULT_OK, new Intent().putExtra(TAG_VIDEO_ISSELECT, gIsSelected));
            updateSelectView();
        } else if(vid == R.id.playback){
            // With no player the button builds one; while the user drags or a seek is pending the
            // tap is ignored, because the READY handler will resume playback itself.
            if(player == null || gIsSBTracking || gIsSBTracked){
                if(player == null){
                    initializePlayer();
                }
                return;
            }
            // Play and pause only toggle in READY; taps while buffering or ended change nothing.
            if(player.getPlaybackState() == Player.STATE_READY){
                if(gPlayWhenReady){
                    gPlayWhenReady = false;
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
                } else {
                    gPlayWhenReady = true;
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_pause_selector));
                }
                player.setPlayWhenReady(gPlayWhenReady);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the player, which saves its state, and finishes at once without the
        // connection and card checks of clickBack; returning false means the key is not used
        // further.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            releasePlayer();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * gIsSBTracking is true while a finger is on the seek bar; gIsSBTracked is true from release
     * until the seek target reaches READY. Both keep the progress loop and the play button idle.
     */
    private boolean gIsSBTracking = false;
    private boolean gIsSBTracked = false;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            // Each step is 100 ms, so progress times 100 divided by 1000 gives seconds. Example:
            // progress 1234 gives 123 s, shown as "02:03".
            tv_time_current.setText(secToTime(seekBar.getProgress() * 100 / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        // Stops the progress loop so it does not move the thumb under the finger, and pauses
        // playback for the drag.
        gIsSBTracking = true;
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS))
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        tv_time_current.setText(secToTime(seekBar.getProgress() * 100 / 1000));
        GLog.d(TAG, "getPlayWhenReady:" + player.getPlayWhenReady());
        if(gPlayWhenReady){
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
            btn_playback.setBackground(getResources().getDrawable(R.drawable.playvideo_btn_start_selector));
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        GLog.d(TAG);
        // The bar stays disabled until the READY handler re-enables it after the seek.
        seekBar.setEnabled(false);
        gIsSBTracking = false;
        gIsSBTracked = true;
        // Example: with gTotal 60000 and progress 590, pos is 59000, which is 1000 ms from the
        // end, so it becomes 58000; with gTotal 1500 any target becomes 0.
        long pos = seekBar.getProgress() * 100;
        // keep the seek target at least 2 s before the end
        if((gTotal - pos) <= 2000){
            if(gTotal <= 2000){
                pos = 0;
            } else {
                pos = gTotal - 2000;
            }
        }
        tv_time_current.setText(secToTime((int)pos / 1000));
        seekBar.setProgress((int)(pos / 100));
        // The seek leads to READY, where the gIsSBTracked branch resumes playback.
        player.seekTo(pos);
    }

    private boolean isPortrait = true;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);
        // Landscape hides the top and bottom bars and portrait shows them; other orientations
        // change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private void changeLanscapeView(){
    }

    private void changePortraitView(){
    }

    /**
     * Makes the bars visible and slides them in; barsHidden sets them gone first and then runs the
     * slide-out animations.
     */
    private void barsShow(){
        rl_top.setVisibility(View.VISIBLE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
        rl_controller.setVisibility(View.VISIBLE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void barsHidden(){
        rl_top.setVisibility(View.GONE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
        rl_controller.setVisibility(View.GONE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    /**
     * Nulls the field after unregistering, so onStart builds a new receiver and a second call does
     * nothing.
     */
    private void unregusterBroadcastReceiver() {
        if(gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }
    private void registerBroadcastReceiver(){
        // The receiver is built once per start and reacts to one action; registration is done on
        // every call.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        // Each broadcast carries a JSON string under "rtnMsg"; text that does not
                        // parse, or lacks an integer "type", is caught and only printed.
                        JSONObject rtnObj = new JSONObject(rtnMsg);
                        int type = rtnObj.getInt("type");
                        // Only the two type codes below are acted on, each by posting a handler
                        // message; any other type is ignored.
                        switch (type) {
                            case 49162:
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_STATUS);
                                break;
                            case 8196:
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CNT);
                                break;
                            default:
                                break;
                        }
                        GLog.d(TAG, rtnMsg);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // From Android 13 the receiver is registered as not exported; before that, senders must
        // hold the permission given by GlobalParams.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(gBroadcastReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(gBroadcastReceiver,filter,GlobalParams.RECEIVER_PERMISSION,null);
    }
}
