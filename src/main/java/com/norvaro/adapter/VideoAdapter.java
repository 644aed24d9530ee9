/*
 * Backs a ListView of video files in which each row's text is the key of that row's map. In file
 * mode, set by setFileData, rows offer only delete. In network mode, set by setNetData, rows also
 * offer download. A download tap starts an AsyncDownloadTask keyed by the row index string and
 * records it in the static listTask, so repeated taps on that row start nothing more. Each row's
 * progress bar is also placed in the static AsyncDownloadTask.listPb at the row's index. Delete
 * taps go to the listener given to setViewOnClick, so one of the two setters must run before any
 * row is drawn.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvaro.car.R;
import com.norvaro.ui.ScrollListView;
import com.norvaro.utils.Utils;
import com.lordador.download.AsyncDownloadTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private String day;
	private String type;
	private ScrollListView mListView;
	private AdapterView.OnItemClickListener mListener;
	/**
	 * Shared by every adapter instance; each element is a one-entry map from a row index string
	 * such as "2" to the task started for that row, and the click handler scans it to avoid
	 * starting a second task for the same row.
	 */
	public static List<Map<String,AsyncDownloadTask>> listTask=new ArrayList<Map<String,AsyncDownloadTask>>();
	public VideoAdapter(Context ctx,ScrollListView mListView) {
		this.mContext = ctx;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(mContext);
	}
    /**
     * Hold the task and map made by the latest download tap; each new start overwrites them.
     */
    AsyncDownloadTask asyncTask=null;
    Map<String,AsyncDownloadTask> mapAsync=null;
	private int mPositionl=-1;
	@Override
	public int getCount() {
		int count = 0;
		if ( !Utils.isNullOrEmpty(mList)) {
			count = mList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 public static class ViewHolder {
	        public TextView tw;
	        public TextView tw_delete;
	        public TextView tw_down;
	        public ProgressBar pro_download;
	    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
    	if (convertView==null) {
    		holder=new ViewHolder();
    		convertView=mInflater.inflate(R.layout.item_video, parent,false);
    		holder.tw=(TextView)convertView.findViewById(R.id.tv_video_file_name);
    		holder.tw_delete=(TextView)convertView.findViewById(R.id.btn_delete);
    		holder.tw_down=(TextView)convertView.findViewById(R.id.btn_download);
    		holder.pro_download=(ProgressBar)convertView.findViewById(R.id.parogress_download);
    		convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
    	// Tags carry the row index as a string because the view may be recycled, and the download
    	// handler reads the row back from the tag rather than from a captured value.
    	holder.pro_download.setTag(String.valueOf(position));
		holder.tw_down.setTag(String.valueOf(position));
    	// type is dereferenced here, so setNetData or setFileData must have run first; "1" means
    	// local files, where download makes no sense.
    	if (type.equals("1")) {
    		 holder.tw_delete.setVisibility(View.VISIBLE);
 		 holder.tw_down.setVisibility(View.GONE);
		} else {
			  holder.tw_delete.setVisibility(View.VISIBLE);
			holder.tw_down.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = mList.get(position);
		map.keySet();
		// Each key overwrites the text, so the row ends up showing the last key iterated, which is
		// the only key when the map holds one entry.
		for (String key : map.keySet()) {
			holder.tw.setText(key);
		}
		AsyncDownloadTask.listUri.add("http://p.gdown.baidu.com/6271f10c9fae7f7e2093102d7e6c0d3e35e7ef97dc0035680bcdf8aa406277fa11fd64863fbd6a034918515cc05b077f24eeea19e266ffb6d32a02dd9957c523845a9733fa6e0b856dc26ef5e3d6eb20d18b274271b9e3375b38ddf2d1e9818d");
		// listPb holds at each row's index the bar of the view now showing that row.
		while (AsyncDownloadTask.listPb.size() <= position) {
			// Padding example: with listPb size 1 and position 3, nulls go in at 1, 2 and 3, and
			// the set below then fills index 3.
			AsyncDownloadTask.listPb.add(null);
		}
		AsyncDownloadTask.listPb.set(position, holder.pro_download);
		// Each bind hides and zeroes the bar, so a recycled view does not carry the previous row's
		// progress.
		AsyncDownloadTask.listPb.get(position).setVisibility(View.GONE);
    	AsyncDownloadTask.listPb.get(position).setProgress(0);
		holder.tw_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean started=false;
		         // A linear scan of listTask; started becomes true if any map already holds this
		         // row's tag as a key.
		         for (int i=0; i<listTask.size(); i++)
		         {
		             if(listTask.get(i).get(String.valueOf(v.getTag()))!=null)
		             {
		                 started = true;
		                 break;
		             }
		         }
		         if(!started){
		asyncTask = new AsyncDownloadTask();
		mapAsync=new Hashtable<String, AsyncDownloadTask>();
		mapAsync.put(String.valueOf(v.getTag()),asyncTask);
		listTask.add(mapAsync);
		asyncTask.execute(String.valueOf(v.getTag()));
		// Shows the bar that listPb holds for the tagged row, which is the bar most recently bound
		// to that index.
		AsyncDownloadTask.listPb.get(Integer.parseInt(String.valueOf(v.getTag()))).setVisibility(View.VISIBLE);
		         }
			}
		});
		holder.tw_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mListener!=null){
    				// Passes a null parent and the row position as both position and id; the
    				// listener has to tell delete taps apart by the view.
    				mListener.onItemClick(null, arg0, position, position);
    			}
			}
		});
		return convertView;
	}
	public void setViewOnClick(AdapterView.OnItemClickListener listener){
		mListener=listener;
	}

	public void setNetData(String d, List<Map<String, Object>> list) {
		mList = list;
		day = d;
		type = "0";
		notifyDataSetChanged();
	}	
	public void setFileData(List<Map<String, Object>> list) {
		mList = list;
		type = "1";
		notifyDataSetChanged();
	}	
}
