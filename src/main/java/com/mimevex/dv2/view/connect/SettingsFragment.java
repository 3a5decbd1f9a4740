/*
 * Fills the settings page with the camera's product type, its software version and the app
 * version. onCreateView binds the three text views and calls refreshInfos, which the host may call
 * again later. The camera fields are read from W18DVToolApi.getDevInfos only while a camera is
 * connected. The app version is read from the package manager and shown with a leading "V".
 */
package com.mimevex.dv2.view.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;

import org.json.JSONObject;

/**
 * The settings page: the connected camera's product type and software version, and the app's
 * version.
 */
public class SettingsFragment extends Fragment {
    private TextView tv_product_type;
    private TextView tv_soft_version;
    private TextView tv_version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        tv_product_type = (TextView) view.findViewById(R.id.tv_product_type);
        tv_soft_version = (TextView) view.findViewById(R.id.tv_soft_version);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        refreshInfos();
        return view;
    }

    /**
     * Re-reads the infos. The host may call this before the page's views exist; then
     * onCreateView reads them. Without a camera its fields stay empty.
     */
    public void refreshInfos() {
        // tv_version is bound last in onCreateView, so a non-null value means all three views
        // exist.
        if (tv_version == null) {
            return;
        }
        String productType = "";
        String softwareVersion = "";
        if (W18DVToolApi.isDeviceConnected()) {
            try {
                JSONObject devInfo = W18DVToolApi.getDevInfos();
                productType = devInfo.getString("producttype");
                softwareVersion = devInfo.getString("softwareversion");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_product_type.setText(productType);
        tv_soft_version.setText(softwareVersion);

        String versionStr = "";
        try {
            // For example, a versionName of 1.2 shows "V1.2"; any failure, including a detached
            // fragment, leaves the field empty.
            versionStr = "V" + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_version.setText(versionStr);
    }
}
