/*
 * Binds a RecyclerView of video files, each backed by a map whose first entry's key is the file
 * name and whose value is a VIDEO_FILE_FLAGS ordinal. In local mode a row shows only delete. In
 * history mode the row is joined to its download through TasksManager. Its holder is registered
 * there, its flag label is painted and its saved download state is restored. The download button,
 * the delete button and the whole row all report to the same OnItemClickListener with the bound
 * position. setItemFlags can advance a row's flag and write the new ordinal back into the list.
 */
package com.norvaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvaro.base.NorvaroDataStruct.VIDEO_FILE_FLAGS;
import com.norvaro.car.R;
import com.norvaro.help.TasksManager;
import com.norvaro.holder.VideoListHolder;
import com.norvaro.model.TasksManagerModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListHolder> {
    public static final int LIST_TYPE_HISTORY_VIDEO = 0; //历史视频列表类型
    public static final int LIST_TYPE_LOCAL_VIDEO = 1; //本地视频列表类型

    private static final String TAG = VideoListAdapter.class.getSimpleName();
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private Context context;
    private AdapterView.OnItemClickListener mListener;
    private int listType; //列表类型

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        VideoListHolder lvh = new VideoListHolder(v);
        return lvh;
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(VideoListHolder holder, final int position) {
        // If the map is empty, setText is never called and a recycled holder keeps its old name.
        String fileName = "";
        Map<String, Object> map = mList.get(position);
        Iterator it = map.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            fileName = (String) entry.getKey();
            holder.tvVideoFileName.setText(fileName);
        }
//如果是本地视频，不用显示 下载相关
        if (listType == LIST_TYPE_LOCAL_VIDEO) {
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDownload.setVisibility(View.GONE);
            holder.tvVideoFlags.setVisibility(View.INVISIBLE);
        }
//如果是云端视频，显示类容
        else {
            // The download id comes from the list position, not the file name.
            final int downloadId = TasksManager.getImpl().getId(position);
            TasksManagerModel model = TasksManager.getImpl().getById(downloadId);

            // holder.update records the id and position that setItemFlags later reads as
            // viewHolder.position.
            holder.update(model.getId(), position);
            TasksManager.getImpl().updateViewHolder(holder.id, holder);

            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvVideoFlags.setVisibility(View.VISIBLE);

            //============状态
            it = map.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // The entry value must be an Integer ordinal, the same form setItemFlags writes
                // back; any other type fails this cast.
                int id = (Integer) entry.getValue();
                holder.fileFlags = VIDEO_FILE_FLAGS.getValue(id);
                // With isChg false the flag is not advanced, only painted; because this runs after
                // the buttons were made visible above, a recording flag can still hide them.
                setItemFlags(holder, false);
            }
            //恢复下载状态
            final int status = TasksManager.getImpl().getStatus(model.getId());
            // If TasksManager is not ready, none of the branches run and the holder keeps the
            // download widgets from its previous bind.
            if (TasksManager.getImpl().isReady()) {

                // The existence check comes first, so a file missing locally is shown as not
                // downloaded with zero progress whatever its status says.
                if (!TasksManager.getImpl().isExist(model.getId())) { //判断本地是否存在
                    holder.updateNotDownloaded(status, 0L, 0L);
                } else if (TasksManager.getImpl().isDownloaded(status)) { //已完成下载
                    holder.updateDownloaded();
                } else if (TasksManager.getImpl().isDownloading(status)) { //正在下载中
                    holder.updateDownloading(status,
                            TasksManager.getImpl().getSoFar(model.getId()), TasksManager.getImpl().getTotal(model.getId()));
                } else {//未下载
                    holder.updateNotDownloaded(status,
                            TasksManager.getImpl().getSoFar(model.getId()), TasksManager.getImpl().getTotal(model.getId()));
                }
            }
        }

        // Both tags carry the holder, so a click handler can reach the holder from the clicked
        // view.
        holder.tvDownload.setTag(holder);
        holder.itemView.setTag(holder);
        // position is captured at bind time; the listener gets that value even if the row has
        // moved since.
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(null, v, position, position);
                }
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onItemClick(null, arg0, position, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onItemClick(null, arg0, position, position);
                }
            }
        });
    }

    /**
     * When isChg is true and the flag is not recording, emergency read or read, it moves to
     * getNext() and the new ordinal replaces the value under the row's first key. In every case
     * the label text and colour are then set: red for emergency read, emergency unread and
     * recording, blue for unread and white for read. Recording also hides both buttons.
     */
    public void setItemFlags(VideoListHolder viewHolder, boolean isChg) {
        //读过视频或录制中，不需要修改状态
        if (isChg && !viewHolder.fileFlags.equals(VIDEO_FILE_FLAGS.FILE_FLAGS_RECORDING)
                && !viewHolder.fileFlags.equals(VIDEO_FILE_FLAGS.FILE_FLAGS_EMERG_READ)
                && !viewHolder.fileFlags.equals(VIDEO_FILE_FLAGS.FILE_FLAGS_READ)) {
            //更改状态
            viewHolder.fileFlags = viewHolder.fileFlags.getNext();
            //更新列表集合
            Map<String, Object> map = mList.get(viewHolder.position);
            // put on the existing key replaces only the value, so the name keeps its place as the
            // map's first entry.
            Iterator it = map.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                map.put((String) entry.getKey(), viewHolder.fileFlags.ordinal());
            }
        }
        VIDEO_FILE_FLAGS txt = viewHolder.fileFlags;
        if (txt != null) {
            viewHolder.tvVideoFlags.setText(txt.getText());
            switch (txt) {
                case FILE_FLAGS_EMERG_READ:
                    viewHolder.tvVideoFlags.setTextColor(Color.rgb(255, 0, 0));
                    break;
                case FILE_FLAGS_NO_READ:
                    viewHolder.tvVideoFlags.setTextColor(Color.rgb(0, 0, 255));
                    break;
                case FILE_FLAGS_EMERG_NO_READ:
                    viewHolder.tvVideoFlags.setTextColor(Color.rgb(255, 0, 0));
                    break;
                case FILE_FLAGS_READ:
                    viewHolder.tvVideoFlags.setTextColor(Color.rgb(255, 255, 255));
                    break;
                case FILE_FLAGS_RECORDING:
                    viewHolder.tvDownload.setVisibility(View.INVISIBLE);
                    viewHolder.tvDelete.setVisibility(View.INVISIBLE);
                    viewHolder.tvVideoFlags.setTextColor(Color.rgb(255, 0, 0));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list from a setter counts as zero rows here.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Switches to history mode and rebinds every row.
     */
    public void setNetData(String day, List<Map<String, Object>> list) {
        mList = list;
        listType = LIST_TYPE_HISTORY_VIDEO;
        notifyDataSetChanged();
    }

    /**
     * Local mode makes each bind skip TasksManager and hide the download and flag views.
     */
    public void setFileData(List<Map<String, Object>> list) {
        mList = list;
        listType = LIST_TYPE_LOCAL_VIDEO;
        notifyDataSetChanged();
    }

}
