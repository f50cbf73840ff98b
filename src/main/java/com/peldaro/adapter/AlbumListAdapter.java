/*
 * Shows local photo and video files as RecyclerView rows and turns taps on them into either
 * listener callbacks or selection toggles. The adapter itself is the click and long-click listener
 * for every row. onBindViewHolder stores the row position as a tag on the image and on the music
 * button, and the handlers read that tag back to tell the OnItemClickListener which item was hit.
 * While selection mode is on, a tap flips isSelected on the entry at that position in the
 * application's shared snapshot_list or record_list, chosen by isVideo. Rebinding then reads
 * isSelected from fileList at the same position.
 */
package com.peldaro.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.peldaro.rxdrone.MainApplication;
import com.peldaro.rxdrone.R;
import com.peldaro.util.DateUtil;
import com.peldaro.util.ImageLoaderUtils;
import com.peldaro.util.ListUtils;
import com.peldaro.util.UIUtils;

import java.io.File;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * View type for rows whose FileInfo is not a video.
     */
    private  final int TYPE_PHOTO = 0;
    Activity context;
    List<FileInfo> fileList;
    private  final int TYPE_VIDEO = 1;
    private LayoutInflater mInflater;
    OnItemClickListener mOnItemClickListener;
    /**
     * Selection mode flag, false at start: when true every row shows a check mark, and taps toggle
     * selection instead of calling onItemClick.
     */
    boolean isShowSelect;
    /**
     * Chooses which shared application list a selection tap writes to: record_list when true,
     * snapshot_list otherwise.
     */
    boolean isVideo;
    /**
     * When true, video rows show the add-music button; photo rows always hide it.
     */
    boolean isOpenAddMusic;


    /**
     * Clears the selected and last-selected flags on every passed entry, so each item starts
     * unselected; fileList must not be null, because its size is read at once.
     */
    public AlbumListAdapter(Activity context, List<FileInfo> fileList, OnItemClickListener mOnItemClickListener, boolean isVideo, boolean isOpenAddMusic) {
        this.context = context;
        this.isVideo = isVideo;
        this.isOpenAddMusic = isOpenAddMusic;
        this.fileList = fileList;
        Log.i("albumtest", "AlbumListAdapter: " + fileList.size());
        //设置是否删除全部展示未选中
        for (int i=0;i<fileList.size();i++){
            fileList.get(i).setSelected(false);
            fileList.get(i).setIsLastSelected(false);
        }
        addItemClickListener(mOnItemClickListener);
    }


    /**
     * Each position's type comes from its own FileInfo, so one list can mix photo and video rows.
     */
    @Override
    public int getItemViewType(int position) {
        return fileList.get(position).isVideo() ? TYPE_VIDEO : TYPE_PHOTO;
    }

    public  void addItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the data, resets every entry's selection flags, leaves selection mode, and then
     * redraws all rows.
     */
    public void setList(List<FileInfo> fileList) {
        this.fileList = fileList;
        //设置是否删除全部展示未选中
        for (int i=0;i<fileList.size();i++){
            fileList.get(i).setSelected(false);
            fileList.get(i).setIsLastSelected(false);
        }
        setSelectSwitchStatus(false);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_album_ls, parent, false));
        viewHolder.iv_add_music.setOnClickListener(this);
        viewHolder.ivImage.setOnClickListener(this);
        viewHolder.ivImage.setOnLongClickListener(this);

        return viewHolder;
    }

    /**
     * Redraws only when the mode actually changes; passing the current value does nothing.
     */
    public void setSelectSwitchStatus(boolean isOpen) {
        if (isShowSelect!=isOpen) {
            isShowSelect = isOpen;
            notifyDataSetChanged();
        }

    }


    /**
     * Redraws every row from the current flags, for example after selection flags were changed
     * outside the adapter.
     */
    public void changeNotify() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.i("albumtest", "onBindViewHolder: ");
        FileInfo fileInfo = fileList.get(position);

        if (isShowSelect) {
            holder.ivPhotoCheaked.setVisibility(View.VISIBLE);

            // An unselected row in selection mode also clears isLastSelected on the shared list
            // entry at the same position; the list is picked by the row's own type here, not by
            // isVideo.
            if (!fileInfo.isSelected) {
                holder.ivPhotoCheaked.setImageResource(R.mipmap.img_uncheck);
                holder.vShadown.setVisibility(View.GONE);
                if (getItemViewType(position) == TYPE_PHOTO) {
                    MainApplication.getInstance().snapshot_list.get(position).setIsLastSelected(false);
                } else {
                    MainApplication.getInstance().record_list.get(position).setIsLastSelected(false);

                }
            } else {
                holder.ivPhotoCheaked.setImageResource(R.mipmap.img_checked);
                holder.vShadown.setVisibility(View.VISIBLE);

            }
        } else {
            holder.ivPhotoCheaked.setVisibility(View.GONE);
            holder.vShadown.setVisibility(View.GONE);

        }

        // Photo rows hide the play icon, the bottom bar and the music button, and load the file
        // itself as the image; video rows show the duration and creation date and load a cover
        // from the video's file URI.
        if (getItemViewType(position) == TYPE_PHOTO) {
            holder.iv_add_music.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.ll_buttom.setVisibility(View.GONE);

            ImageLoaderUtils.displayLoactionPic(UIUtils.getContext(), new File(fileInfo.getPath()), holder.ivImage);

        } else {
            holder.ll_buttom.setVisibility(View.VISIBLE);
            holder.ivPlay.setVisibility(View.VISIBLE);

            if (isOpenAddMusic) {
                holder.iv_add_music.setVisibility(View.VISIBLE);
            } else {
                holder.iv_add_music.setVisibility(View.GONE);
            }

            holder.tv_length.setText(DateUtil.getTime(fileList.get(position).getDuration()));
            holder.tv_date.setText(AppUtils.formatDate(fileList.get(position).getCreateTime()));
            ImageLoaderUtils.displayLoactionVideoCover(UIUtils.getContext(), Uri.fromFile(new File(fileInfo.getPath())), holder.ivImage);

        }
        // The tags are reset on every bind because recycled holders get reused for other
        // positions; both click handlers cast this tag straight to int.
        holder.iv_add_music.setTag(R.id.tag_item, position);

        holder.ivImage.setTag(R.id.tag_item, position);


    }

    @Override
    public int getItemCount() {
        // Reports zero rows when ListUtils.isEmpty flags the list, otherwise its size.
        return ListUtils.isEmpty(fileList) ? 0 : fileList.size();
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLongClick((int) v.getTag(R.id.tag_item));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivImage:
                if (mOnItemClickListener != null) {
                    // With no listener set, a tap on the image does nothing, even in selection
                    // mode.
                    if (!isShowSelect) {
                        mOnItemClickListener.onItemClick((int) v.getTag(R.id.tag_item));
                    } else {
                        // For example, tapping position 3 in a video album flips entry 3 of
                        // record_list, then notifyItemChanged(3) rebinds that row and draws the
                        // check mark from fileList entry 3.
                        if (isVideo) {
                            if (MainApplication.getInstance().record_list.get((int) v.getTag(R.id.tag_item)).isSelected) {
                                MainApplication.getInstance().record_list.get((int) v.getTag(R.id.tag_item)).setSelected(false);

                            } else {
                                MainApplication.getInstance().record_list.get((int) v.getTag(R.id.tag_item)).setSelected(true);

                            }
                        } else {
                            if (MainApplication.getInstance().snapshot_list.get((int) v.getTag(R.id.tag_item)).isSelected) {
                                MainApplication.getInstance().snapshot_list.get((int) v.getTag(R.id.tag_item)).setSelected(false);

                            } else {
                                MainApplication.getInstance().snapshot_list.get((int) v.getTag(R.id.tag_item)).setSelected(true);

                            }
                        }
                        notifyItemChanged((int) v.getTag(R.id.tag_item));
                    }
                }
                break;
            // The music button is only visible on video rows when isOpenAddMusic is true.
            case R.id.iv_add_music:
                if (mOnItemClickListener == null) {
                    return;
                }

                mOnItemClickListener.onAddMusic((int) v.getTag(R.id.tag_item));

                break;
            default:
                break;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivImage)
        ImageView ivImage;
        @Bind(R.id.v_shadown)
        View vShadown;
        @Bind(R.id.ivPhotoCheaked)
        ImageView ivPhotoCheaked;
        @Bind(R.id.iv_play)
        ImageView ivPlay;
        @Bind(R.id.rl_root)
        CardView rlRoot;
        @Bind(R.id.ll_buttom)
        LinearLayout ll_buttom;
        @Bind(R.id.iv_add_music)
        ImageView iv_add_music;
        @Bind(R.id.tv_date)
        TextView tv_date;
        @Bind(R.id.tv_length)
        TextView tv_length;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Each callback receives the position that was stored in the clicked view's tag at bind time.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

        void onLongClick(int position);
        void onAddMusic(int position);
    }
}
