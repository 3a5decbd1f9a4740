/*
 * Shows a grid of files described by JSON objects with name, type and url, drawing one square cell
 * per entry with its thumbnail, size, video mark, local mark and, in edit mode, selection and
 * download state. Extra per-file info is kept by name in gListFileExt. getView asks
 * W18DVToolApi.getFileExtInfos for it when a cell has none, and addFileExt stores it. Selection
 * holds entries from the list, matched by name, and an entry can be selected only once its extra
 * info exists; counts and byte totals are read from it. A background thread indexes the folder set
 * by setFileDirPath by file length, then a Handler message redraws all cells so files already
 * stored locally can be marked.
 */
package com.mimevex.dv2.view.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.util.GLog;
import com.mimevex.dv2.util.GlobalParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSVFileGridViewAdapter extends BaseAdapter{
	private final String	TAG	=	"FSVFileGridViewAdapter";
	/**
	 * Caches the views of one inflated cell and is stored as the view tag, so a recycled cell
	 * skips findViewById.
	 */
	public static class ChildViewHolder {
		private RelativeLayout item_bg;
		private RelativeLayout item_content;
		
		private ImageView item_img, item_selected, item_videotag, item_localtag;
		
		private TextView item_file_name;
		private TextView item_file_size;
		private TextView item_file_dl_status;
	}
	
	private String gFileDirPath;
	/**
	 * Maps a local file's byte length, as a decimal string, to its name; the background scan
	 * replaces the whole map.
	 */
	private Map<String, String> mapLocalFileSizeStr2Name = null; 		//本地文件存在map
	private ChildViewHolder childHolder;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	private JSONArray gListFile;
	/**
	 * Extra info keyed by file name, holding at least thumburl and size as read by getView and
	 * getSelectedSize.
	 */
	private Map<String, JSONObject> gListFileExt;
	/**
	 * Holds the same JSONObject instances taken from gListFile; membership is always tested by
	 * name.
	 */
	private List<JSONObject> gListFileSelected;
	/**
	 * Download fields are set from outside and read only by getView in edit mode; downloadProgress
	 * is a fraction that is shown multiplied by 100.
	 */
	public boolean isDownlading = false;
	public String downloadName = "";
	public float downloadProgress = 0;
	private boolean isEdit = false;
	/**
	 * Must be non-null while isDownlading is true in edit mode, since getView calls contains on
	 * both lists.
	 */
	public ArrayList<String> aryDownloadedNames;
	public ArrayList<String> aryDownloadErrNames;
	
	/**
	 * Redraws every cell, because edit mode decides whether selection marks and download status
	 * show.
	 */
	public void setEdit(boolean _iE){
		isEdit = _iE;
		notifyDataSetChanged();
	}
	
	/**
	 * A null list becomes an empty one, so getCount and getView never see null; selection and
	 * extra info are kept, and no redraw happens here.
	 */
	public void setgListFile(JSONArray _list){
		this.gListFile = _list;

		if(this.gListFile == null){
			this.gListFile = new JSONArray();
		}
		if(gListFileSelected == null){
			gListFileSelected	=	new ArrayList<JSONObject>();
		}
	}
	
	public void clearExtInfo() {
		if(gListFileExt != null && gListFileExt.size() > 0) {
			gListFileExt.clear();
			
			notifyDataSetChanged();
		}
	}
	
	public void cleargSelectedInfo(){
		if(gListFileSelected != null && gListFileSelected.size() > 0) {
			gListFileSelected.clear();
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles the entry at position _i and returns the new selected count. An unselected entry is
	 * added only if its extra info has arrived, so a tap on a file still loading only redraws.
	 */
	public int addFileSelected(int _i) {
		JSONObject _obj;
		String	_fileName;
		
		try {
			_obj	=	(JSONObject) this.gListFile.get(_i);
			_fileName	=	_obj.getString("name");
			
			if( isIngListFileSelected(_fileName) ){
				// The selected entry is found by name, since a reloaded list holds new instances.
				gListFileSelected.remove(getFileSelected(_fileName));
			}
			else if( gListFileExt != null && gListFileExt.get(_fileName) != null ){
				gListFileSelected.add(_obj);
			}
			
			notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return gListFileSelected.size();
	}
	
	/**
	 * Rebuilds the selection in list order and skips entries without extra info. A JSON error
	 * stops the loop but keeps what was added so far. An empty list returns 0 and leaves the
	 * selection as it was.
	 */
	public int selectAll() {
		if(gListFile != null && gListFile.length() > 0) {
			gListFileSelected.clear();
			try {

				JSONObject _obj;
				String	_fileName;
				
				for(int i = 0; i < gListFile.length(); i++) {
					_obj		=	gListFile.getJSONObject(i);
					_fileName	=	_obj.getString("name");
					if( gListFileExt != null && gListFileExt.get(_fileName) != null ){
						gListFileSelected.add(_obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			notifyDataSetChanged();

			return gListFileSelected.size();
		}
		return 0;
	}
	
	public int selectNone() {
		gListFileSelected.clear();

		notifyDataSetChanged();

		return 0;
	}
	
	public int getSelectedCnt() {
		if(gListFileSelected != null && gListFileSelected.size() > 0) {
			return gListFileSelected.size();
		}
		return 0;
	}
	
	/**
	 * When _ignoreExisting is true, files already present in gFileDirPath under the same name are
	 * left out of the total.
	 */
	public long getSelectedSize(boolean _ignoreExisting) {
		long _size = 0;
		
		if(gListFileSelected != null && gListFileSelected.size() > 0){
			try {
				String	_fileName;
				JSONObject _objExt;
				for(int i = 0; i < gListFileSelected.size(); i++) {
					_fileName	=	gListFileSelected.get(i).getString("name");
					_objExt		=	gListFileExt.get(_fileName);
					if( _objExt != null ){
						if( _ignoreExisting ){
							// Example: with two selected files of 1000 and 2500 bytes, the second
							// already in the folder, true gives 1000 and false gives 3500. Entries
							// without extra info add nothing.
							if( new File(gFileDirPath + File.separator + _fileName).exists() ){
								continue;
							}
						}
						_size += _objExt.getInt("size");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _size;
	}
	
	/**
	 * Linear scan by name; a JSON error ends the scan with false.
	 */
	public boolean isIngListFileSelected(String fileName){
		if(gListFileSelected != null && gListFileSelected.size() > 0){
			try {
				for(int i = 0; i < gListFileSelected.size(); i++) {
					if(gListFileSelected.get(i).getString("name").equals(fileName))
					{
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns the stored instance, which is what the List.remove call in addFileSelected(int)
	 * needs to find it.
	 */
	private JSONObject getFileSelected(String fileName){
		if(gListFileSelected != null && gListFileSelected.size() > 0){
			try {
				for(int i = 0; i < gListFileSelected.size(); i++) {
					JSONObject _obj = gListFileSelected.get(i);
					if(_obj.getString("name").equals(fileName))
					{
						return _obj;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Appends the first list entry with that name, without the extra-info check of the public
	 * overload. Returns the new count, or -1 when no entry has the name.
	 */
	private int addFileSelected(String fileName){
		if(gListFile != null && gListFile.length() > 0) {
			try {
				for(int i = 0; i < gListFile.length(); i++) {
					JSONObject _obj = (JSONObject) gListFile.get(i);
					if(_obj.getString("name").equals(fileName))
					{
						gListFileSelected.add(_obj);
						return gListFileSelected.size();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Replaces any earlier info for the name and does nothing while the map is null. It does not
	 * redraw, so new info shows on the next notifyDataSetChanged.
	 */
	public void addFileExt(String fileName, JSONObject gFileInfoExt) {
		if(gListFileExt == null){
			return;
		}
		if(gListFileExt.containsKey(fileName)){
			gListFileExt.remove(fileName);
		}
		gListFileExt.put(fileName, gFileInfoExt);
	}
	
	/**
	 * Counts selected entries whose type is exactly photo; the video counter works the same way,
	 * so other types count in neither.
	 */
	public int getCntFileSelectedPhoto() {
		int cnt = 0;
		if(gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for(int i = 0; i < gListFileSelected.size(); i++) {
					if(gListFileSelected.get(i).getString("type").equals("photo")) {
						++cnt;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cnt;
	}
	
	public int getCntFileSelectedVideo() {
		int cnt = 0;
		if(gListFileSelected != null && gListFileSelected.size() > 0) {
			try {
				for(int i = 0; i < gListFileSelected.size(); i++) {
					if(gListFileSelected.get(i).getString("type").equals("video")) {
						++cnt;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cnt;
	}
	
	/**
	 * The scan starts at once and reads gFileDirPath, so the path is set before it is called.
	 */
	public void setFileDirPath(String _gFileDirPath) {
		this.gFileDirPath = _gFileDirPath;
		refreshMapLocalFileSize2Name();
	}
	public void refreshMapLocalFileSize2Name() {
		newthread_Refresh_mapLocalFileSizeStr2Name();
	}

	/**
	 * Builds a fresh map off the calling thread, then replaces the field with it instead of
	 * changing the old map.
	 */
	private void newthread_Refresh_mapLocalFileSizeStr2Name() {
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> _map = new HashMap<String, String>();

				File[] _files = new File(gFileDirPath).listFiles();
				// A missing or unreadable folder lists nothing.
				if (_files == null) {
					_files = new File[0];
				}

				File _f;
				String _fName;

				// Iterates backwards, so when two files share a length, the name kept is the one
				// at the lower index.
				for (int i = _files.length - 1; i >= 0; i--) {
					_f = _files[i];
					_fName = _f.getName();
					_map.put("" + _f.length(), _fName);
				}

				mapLocalFileSizeStr2Name = _map;
				GLog.d(TAG, "mapLocalFileSizeStr2Name:" + mapLocalFileSizeStr2Name);
				// The redraw is posted to gHandler, because notifyDataSetChanged has to run on the
				// thread that owns the views.
				gHandler.sendEmptyMessage(MSG_NOTIFYALL);
			}
		}).start();
	}
	
	private final int MSG_NOTIFYALL = 49153;
	
	/**
	 * Bound to the looper of the thread that builds the adapter; its only handled message redraws
	 * all cells.
	 */
	private Handler gHandler	=	new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch( msg.what ){
				case MSG_NOTIFYALL:
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	
	public FSVFileGridViewAdapter(Context context) {
		super();
		this.context	=	context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Loading, empty and failed images all show the default thumbnail, and a radius of 0 keeps
		// the corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.fsv_list_default_img)
				.showImageForEmptyUri(R.drawable.fsv_list_default_img)
				.showImageOnFail(R.drawable.fsv_list_default_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		
		gListFileExt	=	new HashMap<String, JSONObject>();
		
		if( gListFileSelected == null ){
			gListFileSelected	=	new ArrayList<JSONObject>();
		}
	}

	@Override
	public int getCount() {
		return (gListFile == null ? 0 : gListFile.length());
	}

	@Override
	public Object getItem(int i) {
		if(gListFile != null && gListFile.length() > 0) {
			try {
				return this.gListFile.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Scratch fields that every getView call overwrites; their values matter only within a single
	 * call.
	 */
	JSONObject	gTmpObj;
	String		gTmpType;
	JSONObject	gTmpObjExt;
	String		gTmpVideoThumbUrl;
	String		gTmpSecVideoUrl;
	String		gTmpUrl;
	String		gTmpName;
	String		gTmpThumbUrl;
	int			gTmpSize;
	String		gTmpSizeStr;
	File		gTmpFileLocal;
	String		gTmpLocalUrl;
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_filegridview_item_fsv, null);
			childHolder = new ChildViewHolder();
			childHolder.item_bg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
			childHolder.item_content = (RelativeLayout) convertView.findViewById(R.id.item_content);
			childHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			childHolder.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
			childHolder.item_videotag = (ImageView) convertView.findViewById(R.id.item_videotag);
			childHolder.item_localtag = (ImageView) convertView.findViewById(R.id.item_localtag);
			
			childHolder.item_file_name = (TextView) convertView.findViewById(R.id.item_file_name);
			childHolder.item_file_size = (TextView) convertView.findViewById(R.id.item_file_size);
			childHolder.item_file_dl_status = (TextView) convertView.findViewById(R.id.item_file_dl_status);
			
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder)convertView.getTag();
		}
		
		// Sizes are set again on every call, recycled cells included.
		RelativeLayout.LayoutParams _ll	=	new RelativeLayout.LayoutParams(GlobalParams.ALBUM_ITEM_WIDTH , GlobalParams.ALBUM_ITEM_WIDTH);
		childHolder.item_bg.setLayoutParams(_ll);
		
		_ll	=	(RelativeLayout.LayoutParams) childHolder.item_content.getLayoutParams();
		_ll.width	=	GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
		_ll.height	=	GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
		childHolder.item_content.setLayoutParams(_ll);
		
		if( gListFile != null && gListFile.length() > 0 ){
			try {
				gTmpObj = (JSONObject) gListFile.get(i);
				gTmpType = (String) gTmpObj.get("type");
				gTmpUrl = gTmpObj.getString("url");
				if( gTmpType.equals("video") ){
					childHolder.item_videotag.setVisibility(View.VISIBLE);
				}else{
					childHolder.item_videotag.setVisibility(View.GONE);
				}
				
				gTmpName = (String) gTmpObj.get("name");
				childHolder.item_file_name.setText(gTmpName);
				
				// Size text and image are reset first so a recycled cell shows nothing stale;
				// gTmpSize stays 0 when no extra info exists.
				gTmpSizeStr = "";
				gTmpSize = 0;
				childHolder.item_file_size.setText(gTmpSizeStr);
				childHolder.item_file_size.setVisibility(View.GONE);
				childHolder.item_img.setImageResource(R.drawable.fsv_list_default_img);
				// With extra info, the thumbnail loads from the thumburl path and the size shows.
				// Without it, a request goes out with empty strings for absent optional keys, and
				// it repeats on each draw until addFileExt stores info for the name.
				if(gListFileExt.containsKey(gTmpName)) {
					gTmpObjExt	= gListFileExt.get(gTmpName);
					
					gTmpThumbUrl = gTmpObjExt.getString("thumburl");
					
					gTmpSize = gTmpObjExt.getInt("size");
					if( gTmpSize > 0 ){
						gTmpSizeStr = GlobalParams.fileSizeLongToString(gTmpSize);
					}
					childHolder.item_file_size.setText(gTmpSizeStr);
					childHolder.item_file_size.setVisibility(View.VISIBLE);
					imageLoader.displayImage("file:///"+gTmpThumbUrl, childHolder.item_img, options);
				}else{
								
					childHolder.item_img.setBackground(context.getResources().getDrawable( R.drawable.fsv_list_default_img));
	
					if( gTmpObj.has("url_thumb_pic") ){
						gTmpVideoThumbUrl	=	gTmpObj.getString("url_thumb_pic");
					}
					else{
						gTmpVideoThumbUrl	=	"";
					}
					if( gTmpObj.has("url_sec_video") ){
						gTmpSecVideoUrl	=	gTmpObj.getString("url_sec_video");
					}
					else{
						gTmpSecVideoUrl	=	"";
					}
	
					W18DVToolApi.getFileExtInfos(gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
				}

				
				childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				// In edit mode each cell first shows as unselected, then selected ones get the
				// main colour and the selected mark.
				if(!isEdit) {
					childHolder.item_selected.setVisibility(View.GONE);
					childHolder.item_file_dl_status.setVisibility(View.GONE);
				}else{
					childHolder.item_selected.setVisibility(View.VISIBLE);
					childHolder.item_selected.setBackgroundResource(R.drawable.fsv_file_file_item_not_selected);					
					childHolder.item_file_dl_status.setVisibility(View.GONE);
					if(gListFileSelected != null && isIngListFileSelected(gTmpName)) {
						childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.color_main));
						childHolder.item_selected.setBackgroundResource(R.drawable.fsv_file_file_item_selected);
					}
					
					// Finished takes precedence over failed, then in progress; for example,
					// downloadProgress 0.4567 on the cell named downloadName shows 45.67%.
					if( isDownlading ){
						if( aryDownloadedNames.contains(gTmpName) ){
							childHolder.item_file_dl_status.setText(context.getResources().getString(R.string.download_success));
							childHolder.item_file_dl_status.setVisibility(View.VISIBLE);
						}
						else if( aryDownloadErrNames.contains(gTmpName) ){
							childHolder.item_file_dl_status.setText(context.getResources().getString(R.string.download_fail));
							childHolder.item_file_dl_status.setVisibility(View.VISIBLE);
						}
						else if ( downloadName.equals(gTmpName) ){
							childHolder.item_file_dl_status.setText( new Formatter().format("%.2f", downloadProgress*100).toString() +"%");
							childHolder.item_file_dl_status.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// Marked as local when a local file of the same size contains the base name
				childHolder.item_localtag.setVisibility(View.GONE);
				// A url that contains the local folder path marks the cell without a size lookup.
				if( gTmpUrl.contains(gFileDirPath) ){
					childHolder.item_localtag.setVisibility(View.VISIBLE);
				}
				else if( mapLocalFileSizeStr2Name != null ){
					// Example: VID_01.MP4 of 2048 bytes looks up "2048", and its base name VID_01
					// matches a local name such as VID_01.MP4; without extra info the key is "0".
					String _fName	=	mapLocalFileSizeStr2Name.get(""+gTmpSize);
					if( _fName != null && !"".equals(_fName) ){
						String _baseName	=	gTmpName;
						if(gTmpName.contains(".")) {
							_baseName	=	gTmpName.substring(0, gTmpName.lastIndexOf("."));
						}
						if(_fName.contains(_baseName)) {
							childHolder.item_localtag.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				GLog.d("~~~~");
			}
		}
		return convertView;
	}
	/*-----------------------------Getters ----------------------------*/
	/**
	 * @return the gListFile
	 */
	public JSONArray getgListFile() {
		return gListFile;
	}
	
	/**
	 * @return the gListFileExt
	 */
	public Map<String, JSONObject> getgListFileExt() {
		// Returns the live map, so a caller's changes reach the grid.
		return gListFileExt;
	}

	/**
	 * @return the gListFileSelected
	 */
	public List<JSONObject> getgListFileSelected() {
		return gListFileSelected;
	}

}
