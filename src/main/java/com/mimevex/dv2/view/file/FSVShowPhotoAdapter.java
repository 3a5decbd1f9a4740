package com.mimevex.dv2.view.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per entry of gListFile. A photo page shows the photo itself: a phone path as a file
 * URI, a camera url as it is. A video page shows the 640x360 thumbnail handed in by addFileExt,
 * asked for from the camera when the page is built, and a play button.
 */
public class FSVShowPhotoAdapter extends PagerAdapter {
    public interface ShowPhotoAdapterListener {
        void onTapScreen();

        void onClickVideoBtn();
    }

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private JSONArray gListFile;
    /**
     * The phone album's folder. Phone entries already carry their full path in "url".
     */
    private String gPathDirLocal;
    private ShowPhotoAdapterListener gShowPhotoAdapterListener;
    /**
     * Keyed by file name and holds the 52999 info ("thumburl", "size") of each file.
     */
    private Map<String, JSONObject> gListFileExt = new HashMap<String, JSONObject>();
    /**
     * The image views of the video pages built now, keyed by file name, so a thumbnail that
     * arrives later is shown at once.
     */
    private Map<String, ImageView> gMapVideoViews = new HashMap<String, ImageView>();

    public FSVShowPhotoAdapter(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fsv_list_default_img)
                .showImageForEmptyUri(R.drawable.fsv_list_default_img)
                .showImageOnFail(R.drawable.fsv_list_default_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * A null list becomes an empty one.
     */
    public void setgListFile(JSONArray _list) {
        this.gListFile = _list;
        if (this.gListFile == null) {
            this.gListFile = new JSONArray();
        }
    }

    public void setgPathDirLocal(String _path) {
        this.gPathDirLocal = _path;
    }

    public void setgShowPhotoAdapterListener(ShowPhotoAdapterListener _listener) {
        this.gShowPhotoAdapterListener = _listener;
    }

    /**
     * Stores the file's info and shows its thumbnail on its video page when that page is built.
     */
    public void addFileExt(String name, JSONObject info) {
        gListFileExt.put(name, info);
        ImageView _img = gMapVideoViews.get(name);
        if (_img != null) {
            showThumb(info, _img);
        }
    }

    private void showThumb(JSONObject info, ImageView img) {
        try {
            imageLoader.displayImage("file://" + info.getString("thumburl"), img, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return (gListFile == null ? 0 : gListFile.length());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.layout_photo_item_fsv, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.image);
        ImageView videoTag = (ImageView) view.findViewById(R.id.video_tag);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gShowPhotoAdapterListener != null) {
                    gShowPhotoAdapterListener.onTapScreen();
                }
            }
        });
        videoTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gShowPhotoAdapterListener != null) {
                    gShowPhotoAdapterListener.onClickVideoBtn();
                }
            }
        });

        try {
            JSONObject obj = gListFile.getJSONObject(position);
            String name = obj.getString("name");
            String type = obj.getString("type");
            String url = obj.getString("url");
            view.setTag(name);
            if (type.equals("video")) {
                videoTag.setVisibility(View.VISIBLE);
                gMapVideoViews.put(name, img);
                if (gListFileExt.containsKey(name)) {
                    showThumb(gListFileExt.get(name), img);
                } else {
                    img.setImageResource(R.drawable.fsv_list_default_img);
                    // The thumbnail comes back as a 52999 return, which the activity hands to
                    // addFileExt.
                    W18DVToolApi.getFileExtInfos(name, url, obj.optString("url_thumb_pic"),
                            obj.optString("url_sec_video"));
                }
            } else {
                videoTag.setVisibility(View.GONE);
                // Camera files are reached by their http url, phone files by their path.
                if (url.contains("http")) {
                    imageLoader.displayImage(url, img, options);
                } else {
                    imageLoader.displayImage("file://" + url, img, options);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view.getTag() != null) {
            gMapVideoViews.remove(view.getTag());
        }
        container.removeView(view);
    }
}
