/*
 * Adapts a JSON array of strings to list rows, each showing one string and a check image that
 * marks the row at indexSelected. Both setters replace their state and call notifyDataSetChanged,
 * so the list redraws. getView reuses recycled row views through a ChildViewHolder stored in each
 * view's tag.
 */
package com.mimevex.dv2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FSVSetPageParamSelectListAdapter extends BaseAdapter {

    private final String TAG = "FSVSetPageParamSelectListAdapter";
    private Context context;
    private JSONArray lstParams;
    private LayoutInflater inflater;
    private ChildViewHolder childHolder;



    public void setLstParams(JSONArray lstParams)
    {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    /**
     * Starts at 0, so the first row shows as selected until setIndexSelected is called. An index
     * outside the list marks no row.
     */
    private int indexSelected = 0;
    public void setIndexSelected(int index)
    {
        indexSelected = index;
        notifyDataSetChanged();
    }


    public FSVSetPageParamSelectListAdapter(Context context,JSONArray lstParams)
    {
        this.context = context;
        this.lstParams = lstParams;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null array, which is what the dialog passes at creation, counts as an empty list.
        if(lstParams == null)
            return 0;

        return lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its holder built only when no recycled view is offered. Otherwise
        // the holder saved in the view's tag is reused.
        childHolder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_setpageparamselect_item_fsv,null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = (TextView)convertView.findViewById(R.id.item_txt);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);

            childHolder.item_check = (ImageView)convertView.findViewById(R.id.item_check);
            convertView.setTag(childHolder);
        }
        else
        {
            childHolder = (ChildViewHolder)convertView.getTag();
        }

        if(lstParams != null && lstParams.length() > 0)
        {
            // If getString throws, the exception is printed and the row keeps whatever it showed
            // before.
            try {
                String param = lstParams.getString(position);

                childHolder.item_txt.setText(param);
                // Colour and check background are reset on every bind, so a recycled row does not
                // keep the previous row's highlight. Example: with three params and indexSelected
                // 1, row 1 gets the selected drawable and rows 0 and 2 the not-selected one.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));
                childHolder.item_check.setBackground(context.getResources().getDrawable(R.drawable.fsv_set_dialog_item_notselected));
                if(position == indexSelected)
                {
                    childHolder.item_check.setBackground(context.getResources().getDrawable(R.drawable.fsv_set_dialog_item_selected));
                }
                // The divider is hidden on every row.
                childHolder.item_divider.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public static class ChildViewHolder
    {
        private TextView item_txt;
        private View item_divider;
        private ImageView item_check;
    }

}
