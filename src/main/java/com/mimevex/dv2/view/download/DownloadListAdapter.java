/*
 * Backs the download list with one row per JSON item in lstParams, showing its name, a size from
 * the shared ext map and a status. The status comes from name lookups in the success, fail and
 * cancel lists, plus the single downloadedName with its progress and speed that the activity sets,
 * and every setter calls notifyDataSetChanged so rows redraw. A waiting row's cancel button
 * records its name in lstCancel, which the activity reads through getLstCancel before starting
 * each item.
 */
package com.mimevex.dv2.view.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GlobalParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = "DownloadListAdapter";

    private Context context;
    private JSONArray lstParams;
    private LayoutInflater inflater;
    /**
     * Status lists hold file names, so rows that share a name always share a status.
     */
    private List<String> lstSucc;
    private List<String> lstFail;
    private List<String> lstCancel;
    /**
     * Only the row whose name equals this is drawn as downloading; the activity sets it to ""
     * between items.
     */
    private String downloadedName;
    private float downloadedProgress;
    private float downloadedSpeed;
    private ChildViewHolder childHolder;

    private Map<String, JSONObject> gListFileExt;
    /**
     * Scratch fields reused by each getView call, holding values for the row being drawn only.
     */
    private JSONObject gTmpObj;
    private JSONObject gTmpObjExt;
    private String gTmName;
    private long gTmSize;
    private float gTmpresult;
    private String gTmpsizeStr;

    /**
     * 设置
     * @param gListFileExt 扩展内容
     */
    public void setgListFileExt(Map<String, JSONObject> gListFileExt) {
        this.gListFileExt = gListFileExt;
        notifyDataSetChanged();
    }

    public void addListSucc(String file) {
        lstSucc.add(file);
        notifyDataSetChanged();
    }

    public void addListFail(String file) {
        lstFail.add(file);
        notifyDataSetChanged();
    }

    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public DownloadListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.lstSucc = new ArrayList<String>();
        this.lstFail = new ArrayList<String>();
        this.lstCancel = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // Zero rows until setLstParams provides the array.
        return (null == lstParams) ? 0 : lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored JSON object itself, so changes made by the caller show in the row.
        if (lstParams == null) {
            return null;
        }
        try {
            return lstParams.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setDownloadedName(String downloadedName) {
        this.downloadedName = downloadedName;
        notifyDataSetChanged();
    }

    public void setDownloadedProgress(float downloadedProgress) {
        this.downloadedProgress = downloadedProgress;
        notifyDataSetChanged();
    }

    public void setDownloadedSpeed(float downloadedSpeed) {
        this.downloadedSpeed = downloadedSpeed;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        childHolder = null;
        // A recycled row view keeps its holder in its tag, so the child views are looked up only
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_downloadlist_item, null);

            childHolder = new ChildViewHolder();

            childHolder.item_file_name = (TextView) convertView.findViewById(R.id.item_file_name);
            childHolder.item_file_size = (TextView) convertView.findViewById(R.id.item_file_size);
            childHolder.item_status = (TextView) convertView.findViewById(R.id.item_status);
            childHolder.item_progress = (ProgressBar) convertView.findViewById(R.id.item_progress);
            childHolder.item_cancel = (Button) convertView.findViewById(R.id.item_cancel);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        //gListFile
        if (null == lstParams || lstParams.length() <= 0) {
            return convertView;
        }

        try {
            gTmpObj = lstParams.getJSONObject(position);
            gTmName = gTmpObj.getString("name");
            childHolder.item_file_name.setText(gTmName);
            // Looked up under the current name; after a rename the activity copies the entry to
            // the new name so the size stays visible.
            gTmpObjExt = gListFileExt.get(gTmName);
            if (gTmpObjExt != null) {
                gTmSize = gTmpObjExt.getLong("size");
                childHolder.item_file_size.setText(GlobalParams.fileSizeLongToString(gTmSize));
            }

            // Checked in this order, so a name in both the fail and cancel lists shows as failed;
            // only waiting rows keep a cancel button.
            if (lstSucc.contains(gTmName)) {
                //已成功
                childHolder.item_cancel.setVisibility(View.GONE);
                childHolder.item_progress.setProgress(100);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                        context.getResources().getString(R.string.download_success));
            } else if (lstFail.contains(gTmName)) {
                //已失败
                childHolder.item_cancel.setVisibility(View.GONE);
                childHolder.item_progress.setProgress(0);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                        context.getResources().getString(R.string.download_fail));
            } else if (lstCancel.contains(gTmName)) {
                //已取消
                childHolder.item_cancel.setVisibility(View.GONE);
                childHolder.item_progress.setProgress(0);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                        context.getResources().getString(R.string.download_cancel));
            } else if (null == downloadedName || !downloadedName.equals(gTmName)) {
                //未下载，显示等待并可取消
                childHolder.item_cancel.setVisibility(View.VISIBLE);
                childHolder.item_cancel.setOnClickListener(this);
                // The position is stored on the button so onClick can find which item to cancel.
                childHolder.item_cancel.setTag(position);
                childHolder.item_progress.setProgress(0);

                childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                        context.getResources().getString(R.string.download_waiting));
            } else {
                //下载中
                childHolder.item_cancel.setVisibility(View.GONE);
                // Progress is a fraction, so 0.42 fills 42 of 100.
                childHolder.item_progress.setProgress((int) (downloadedProgress * 100));

                // Converts bytes per second to megabytes per second and rounds to two decimals:
                // 1572864 gives 1.5, shown as "1.5M/s".
                gTmpresult = (float) ((downloadedSpeed * 100) / (1024.0 * 1024 * 100));
                gTmpsizeStr = "" + Math.round(gTmpresult * 100) / 100.0f;
                childHolder.item_status.setText(context.getResources().getString(R.string.download_status) +
                        context.getResources().getString(R.string.downloading) + " " + gTmpsizeStr + "M/s");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_cancel) {
            // Marks the item only; the activity skips it when its turn comes, so a download
            // already running is not stopped here.
            int tmpIndex = (Integer) v.getTag();
            try {
                //先取消显示 再依次取消队列
                JSONObject cancelObj = lstParams.getJSONObject(tmpIndex);
                String cancelName = cancelObj.getString("name");
                lstCancel.add(cancelName);
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list, so names added later by onClick are seen by the activity's next
     * check.
     */
    public List<String> getLstCancel() {
        return lstCancel;
    }

    /**
     * Holds one row's child views, stored in that row view's tag.
     */
    public static class ChildViewHolder {
        private TextView item_file_name;
        private TextView item_file_size;
        private TextView item_status;
        private ProgressBar item_progress;
        private Button item_cancel;
    }

}
