/*
 * Starts a camera search from the link page and moves to the preview once the camera answers. A
 * click either goes straight to success when a camera is already connected, or sets isConnecting,
 * shows the loading dialog, calls W18DVToolApi.searchDevice and queues a 15 second timeout. The
 * host passes each camera return to recvBrocast, which turns it into a success or timeout message
 * for gHandler. gHandler does all the follow-up work: it drops any pending timeout, closes the
 * dialog and clears isConnecting. On success it also empties the image and camera caches, opens
 * FSVPreviewActivity and finishes the host.
 */
package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.ToastUtil;
import com.mimevex.dv2.view.preview.FSVPreviewActivity;
import com.mimevex.dv2.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link page: its connect button searches the camera as FSVConnectActivity does and, once
 * the camera reports, opens the preview. The host hands it the camera's returns.
 */
public class LinkFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "LinkFragment";
    private Button btn_connect;

    LoadingDialog dialog;

    /**
     * isConnecting stays true from a search start until success or timeout; it blocks repeat
     * clicks and makes recvBrocast ignore returns outside a search. isConnectSucc is reset at each
     * search start.
     */
    private boolean isConnecting = false;
    private boolean isConnectSucc = false;
    private final int MSG_CNT_USCC = 0xA001;
    private final int MSG_CNT_OVERTIME = 0xA002;

    Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CNT_USCC:
                    // A success that arrives within the 15 seconds cancels the queued timeout, so
                    // no timeout toast appears after the preview has opened. On the
                    // already-connected path nothing is queued and this does nothing.
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME))
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.connect_success));
                    dismissLoadingDialog();
                    isConnecting = false;

                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    W18DVToolApi.cleanCache();

                    goPreviewActivity();
                    break;
                // recvBrocast also sends this at once for 12290 or 52993; removing the delayed
                // copy stops a second timeout toast 15 seconds later.
                case MSG_CNT_OVERTIME:
                    if (gHandler.hasMessages(MSG_CNT_OVERTIME))
                        gHandler.removeMessages(MSG_CNT_OVERTIME);
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.connect_overtime));
                    dismissLoadingDialog();
                    isConnecting = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        btn_connect = (Button) view.findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No timeout may fire once the page is gone.
        gHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_connect) {
            onClickConnect();
        }
    }

    private void onClickConnect() {
        GLog.d(TAG);
        if (isConnecting) {
            return;
        }
        // Already connected: straight to the preview, as the connect screen does.
        if (W18DVToolApi.isDeviceConnected()) {
            // This path sets neither isConnecting nor a timeout. The success branch still runs in
            // full, and dismissLoadingDialog does nothing because no dialog exists.
            gHandler.sendEmptyMessage(MSG_CNT_USCC);
            return;
        }
        isConnecting = true;
        isConnectSucc = false;
        showLoadingDialog();
        W18DVToolApi.searchDevice();
        // The delay is 15 × 1000 = 15000 ms; MSG_CNT_OVERTIME fires then unless success or a
        // failure return removes it first.
        gHandler.sendEmptyMessageDelayed(MSG_CNT_OVERTIME, 15 * 1000);
    }

    /**
     * A return of the camera (the rtnMsg JSON, or null). Only a search in progress reacts: 12290
     * or 52993 fail it, the first 53000 ends it with success.
     */
    public void recvBrocast(String rtnMsg) {
        if (rtnMsg == null || !isConnecting) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rtnMsg);
            int type = jsonObject.getInt("type");
            if (type == 12290 || type == 52993) {
                gHandler.sendEmptyMessage(MSG_CNT_OVERTIME);
            } else if (type == 53000) {
                // The success message is handled later on gHandler, so isConnecting is still true
                // when another 53000 arrives. This flag stops that second return from queuing a
                // second preview start.
                if (isConnectSucc) return;
                isConnectSucc = true;
                gHandler.sendEmptyMessage(MSG_CNT_USCC);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is built per search and reused by show; dismissLoadingDialog sets it to null, so
     * the next search builds a fresh one.
     */
    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), R.style.normal_dialog);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void goPreviewActivity() {
        Intent intent = new Intent(getActivity(), FSVPreviewActivity.class);
        startActivity(intent);
        // The host is finished, so Back from the preview does not return to this page.
        getActivity().finish();
    }
}
