package com.mimevex.dv2.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.view.file.FSVFileActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file page: opens the camera's album or the phone's. The camera's is offered only while the
 * camera is connected.
 */
public class FileFragment extends Fragment implements View.OnClickListener {
    private Button btn_file_device;
    private Button btn_file_phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        btn_file_device = (Button) view.findViewById(R.id.btn_file_device);
        btn_file_device.setOnClickListener(this);
        btn_file_phone = (Button) view.findViewById(R.id.btn_file_phone);
        btn_file_phone.setOnClickListener(this);
        refreshPage();
        return view;
    }

    /**
     * The host may call this before the page's views exist; then onCreateView refreshes.
     */
    public void refreshPage() {
        if (btn_file_device == null) {
            return;
        }
        btn_file_device.setEnabled(W18DVToolApi.isDeviceConnected());
    }

    /**
     * A return of the camera (the rtnMsg JSON, or null): camera lost disables the camera's album,
     * a status report refreshes the page.
     */
    public void recvBrocast(String rtnMsg) {
        if (rtnMsg == null || btn_file_device == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rtnMsg);
            int type = jsonObject.getInt("type");
            if (type == 8196) {
                btn_file_device.setEnabled(false);
            } else if (type == 53000) {
                refreshPage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent(getActivity(), FSVFileActivity.class);
        if (id == R.id.btn_file_device) {
            intent.putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_DEVICE);
        } else if (id == R.id.btn_file_phone) {
            intent.putExtra(FSVFileActivity.TAG_FILE_PATH, FSVFileActivity.FILE_PATH_PHONE);
        } else {
            return;
        }
        startActivity(intent);
        getActivity().finish();
    }
}
