/*
 * Shows a centred list dialog in which the user picks one entry from a JSON array of strings. The
 * caller sets the title, list, highlighted index and tag, then registers a callback. Tapping a row
 * reports the tag together with the row position, and the cancel button closes the dialog. Picking
 * a row neither moves the check mark nor closes the dialog; those happen only when the caller
 * calls setIndexSelected or dismiss.
 */
package com.mimevex.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.dv2.R;

import org.json.JSONArray;

public class FSVSetPageParamSelectDialog extends Dialog {

    private Context context;
    private String tag;
    private ListView lst_params;
    private FSVSetPageParamSelectListAdapter adapter;
    private TextView tv_title;
    private Button btn_cancel;

    public FSVSetPageParamSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    /**
     * The adapter is created in initView, so after construction this call always reaches it and
     * refreshes the list.
     */
    public void setLstParams(JSONArray lstParams)
    {
        if(adapter != null)
            adapter.setLstParams(lstParams);
    }

    public void setIndexSelected(int indexSelected)
    {
        if(adapter != null)
        {
            adapter.setIndexSelected(indexSelected);
            // Scrolls so that the highlighted row comes into view, for example index 12 in a list
            // taller than the dialog.
            lst_params.smoothScrollToPosition(indexSelected);
        }
    }

    public void setTitleText(String txt)
    {
        tv_title.setText(txt);
    }


    private void initView()
    {
        setContentView(R.layout.layout_setpageparamselectdialog_fsv);
        lst_params = (ListView)findViewById(R.id.lst_params);
        tv_title = (TextView)findViewById(R.id.tv_title);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Starts with a null array, which the adapter treats as empty until setLstParams supplies
        // entries.
        adapter = new FSVSetPageParamSelectListAdapter(context,null);
        lst_params.setAdapter(adapter);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        onWindowAttributesChanged(lp);

        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tag is the value setTag last stored, or null if setTag was never called.
                // position is the zero-based row index, matching the array index.
                if(callback != null)
                    callback.respSelectedIndex(tag,position);
            }
        });
    }


    private SetPageParamSelectCallback callback;
    public void setSetPageParamSelectCallback(SetPageParamSelectCallback callback)
    {
        this.callback = callback;
    }
    public interface SetPageParamSelectCallback
    {
        void respSelectedIndex(String tag,int Index);
    }
    public void setTag(String tag)
    {
        this.tag = tag;
    }
}
