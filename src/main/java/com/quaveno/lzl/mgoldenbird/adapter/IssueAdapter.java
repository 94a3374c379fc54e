/*
 * Feeds a RecyclerView grid of picked media. Each entry shows a thumbnail with a delete button,
 * and one extra add slot follows while fewer than selectMax entries are held. The list passed to
 * setList is both displayed and changed in place by the delete buttons, which send the matching
 * remove, insert and range-change notifications. Both slot kinds share one item layout;
 * onBindViewHolder tells them apart through getItemViewType and resizes the views on every bind
 * because holders are recycled between kinds. Taps on the add slot go to the listener given in the
 * constructor, and taps on a thumbnail go to the optional item listener.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class IssueAdapter extends RecyclerView.Adapter<IssueAdapter.ViewHolder> {
    private Context context;
    /**
     * 显示类型--相机
     */
    public static final int TYPE_CAMERA = 1;
    /**
     * 显示类型--图片
     */
    public static final int TYPE_PICTURE = 2;

    private LayoutInflater mInflater;

    /**
     * Shown entries; setList replaces the reference and delete taps remove from it in place, so
     * the caller's list object shrinks too.
     */
    private List<LocalMedia> list = new ArrayList<>();

    private onAddPicClickListener mOnAddPicClickListener;

    /**
     * Entry count at which the add slot disappears; it is 9 unless setSelectMax changes it.
     */
    private int selectMax = 9;


    public IssueAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Stores the reference without notifying, so the grid shows the new data only after a notify
     * call.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // One extra row for the add slot while below the limit: with selectMax 9, 3 entries give 4
        // rows with the slot at position 3, and 9 entries give 9 rows and no slot.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {

        return isShowAddItem(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types inflate the same layout; onBindViewHolder sizes and fills it per type.
        View view = mInflater.inflate(R.layout.issue_rv_item_image_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    private boolean isShowAddItem(int position) {
        // True only for the position right after the last entry, where getItemCount places the add
        // slot; when the list is full that position is never bound.
        int size = list.size() == 0 ? 0 : list.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {

            ViewGroup.LayoutParams params = viewHolder.image_rl.getLayoutParams();
            // The container is a square 300 scaled width pixels wide in both branches.
            params.width = SystemUtils.getSmartScaleWidthPx(300);
            params.height = params.width;
            viewHolder.image_rl.setLayoutParams(params);

            viewHolder.mImg.setImageResource(R.drawable.shequ_icon_jiapray);
            ViewGroup.LayoutParams p = viewHolder.mImg.getLayoutParams();
            // Shrinks the add icon to a 75-pixel scaled square; the picture branch must undo this
            // because a recycled holder may carry these sizes.
            p.width = SystemUtils.getSmartScaleWidthPx(75);
            p.height = SystemUtils.getSmartScaleWidthPx(75);
            viewHolder.mImg.setLayoutParams(p);

            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });

            // INVISIBLE rather than GONE keeps the delete view's layout space.
            viewHolder.image_del.setVisibility(View.INVISIBLE);

        } else {

            ViewGroup.LayoutParams params = viewHolder.image_rl.getLayoutParams();
            params.width = SystemUtils.getSmartScaleWidthPx(300);
            params.height = params.width;
            viewHolder.image_rl.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = viewHolder.mImg.getLayoutParams();
            // Restores a full-size image after a holder that last showed the add slot; height gets
            // the same MATCH_PARENT value.
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params1.height = params1.width;
            viewHolder.mImg.setLayoutParams(params1);

            viewHolder.image_del.setVisibility(View.VISIBLE);
            viewHolder.image_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time because earlier deletions shift rows after
                    // this view was bound.
                    int index = viewHolder.getAdapterPosition();
                    // 这里有时会返回-1造成数据下标越界,具体可查看getAdapterPosition()方法解释
                    if (index != RecyclerView.NO_POSITION) {
                        list.remove(index);
                        notifyItemRemoved(index);
                        // 删除前已选满时，末尾的添加按钮重新出现
                        if (list.size() == selectMax - 1) {
                            // With selectMax 9, deleting from 9 entries leaves 8, and the add slot
                            // returns at position 8.
                            notifyItemInserted(list.size());
                        }
                        // Rebinds the rows from index onward so their images and click handlers
                        // match their new positions.
                        notifyItemRangeChanged(index, list.size());
                    }
                }
            });


            LocalMedia media = list.get(position);
            int mimeType = media.getMimeType();
            String path = "";
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }

            if (media.isCompressed()) {
            }
            PictureMimeType.isPictureType(media.getPictureType());

            if (media.isCut()) {
            }
            // Audio entries get a fixed placeholder instead of a Glide load.
            if (mimeType == PictureMimeType.ofAudio()) {
                viewHolder.mImg.setImageResource(R.drawable.audio_placeholder);
            } else {
                // Crops to fill the square, shows a grey placeholder while loading and caches both
                // source and resized images on disk.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.color_d2d2d2)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(viewHolder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(viewHolder.mImg);
            }
            //itemView 的点击事件
            if (mItemClickListener != null) {
                // Attached only when a listener was set before this bind, and the position is
                // taken at tap time.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = viewHolder.getAdapterPosition();
                        mItemClickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }


    /**
     * Finds the three views once per inflated item, so binds avoid repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        RatioImageView image_del;
        RelativeLayout image_rl;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.issue_rv_item_image);
            image_del = (RatioImageView) view.findViewById(R.id.issue_rv_item_image_delete);
            image_rl = (RelativeLayout) view.findViewById(R.id.issue_rv_item_image_rl);
        }
    }

    /**
     * 设置Item点击监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Stays null until setOnItemClickListener is called; only thumbnails bound after that respond
     * to taps.
     */
    protected OnItemClickListener mItemClickListener;

    /**
     * 自定义Item点击监听接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Receives taps on the add slot's icon and carries no position, since at most one add slot
     * exists.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

}
