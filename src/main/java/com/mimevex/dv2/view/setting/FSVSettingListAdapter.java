/*
 * Lists setting items for a ListView, each row showing an item's name and the camera's current
 * value. getView reuses rows through ChildViewHolder and reads the value with
 * W18DVToolApi.getDVCtrl().getSetValue by the item's "tag" each time a row is bound. setLstParams
 * swaps the list and redraws the rows; a null list gives no rows. Type 0 looks the text up in
 * "values", type 1 maps 0 to Off and any other value to On, and other types show only the name.
 */
package com.mimevex.dv2.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per setting item ({"name", "tag", "type", "values"}): its name and the value the camera
 * holds now. A negative value (not supported) shows nothing.
 */
public class FSVSettingListAdapter extends BaseAdapter {

    private JSONArray lstParams;
    private LayoutInflater inflater;

    public FSVSettingListAdapter(Context context, JSONArray lstParams) {
        this.lstParams = lstParams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (lstParams == null)
            return 0;

        return lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index past the end instead of throwing.
        return lstParams.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_settinglist_item_fsv, null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);
            childHolder.item_param = (TextView) convertView.findViewById(R.id.item_param);
            // The holder is stored on the row, so a recycled row skips the findViewById lookups.
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        String name = "";
        String value = "";
        try {
            JSONObject item = lstParams.getJSONObject(position);
            name = item.getString("name");
            // The value is read again on every bind, so notifyDataSetChanged after a setting
            // changes shows the new value.
            int setValue = W18DVToolApi.getDVCtrl().getSetValue(item.getString("tag"));
            if (setValue >= 0) {
                int settingType = item.getInt("type");
                // Type 0 shows the value at that index, type 1 Off or On, as the settings
                // screen offers them.
                if (settingType == 0) {
                    // optString returns an empty string past the end. With values
                    // ["720P","1080P"], setValue 1 shows "1080P" and setValue 5 shows nothing.
                    value = item.getJSONArray("values").optString(setValue);
                } else if (settingType == 1) {
                    // Any nonzero value, such as 2, shows On.
                    value = (setValue == 0) ? "Off" : "On";
                }
            }
        } catch (JSONException e) {
            // A missing key keeps what was read before it: a missing "type" shows the name with an
            // empty value.
            e.printStackTrace();
        }
        childHolder.item_txt.setText(name);
        childHolder.item_param.setText(value);
        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;
        private TextView item_param;
    }
}
