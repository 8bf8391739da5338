/*
 * Displays up to three picked photos as a RecyclerView grid, followed by an add cell while fewer
 * than three are held, and forwards taps on the add cell and on a photo's remove button to a
 * listener. Each photo is a JSON object in the shared photos array. Local photos show a compressed
 * copy: when compressPath does not point to an existing file, Tiny compresses originalPath and the
 * new path is written back into that object. Other photos load imgUrl with Picasso. Add and remove
 * taps share one debounce timestamp.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.squareup.picasso.Picasso;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private Activity activity;
    private JSONArray photos;
    /**
     * Minimum gap in milliseconds between accepted add or remove taps. lastClickTime is shared by
     * both buttons, so a remove tap 600 ms after an add tap is dropped as well.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;
    private OnPicItemClickListener listener;

    /**
     * A null list becomes an empty array, so size checks in getItemCount and binding need no null
     * checks.
     */
    public PhotoAdapter(JSONArray arrayList, Activity activity) {
        if (arrayList == null) {
            this.photos = new JSONArray();
        } else {
            this.photos = arrayList;
        }
        this.activity = activity;
    }

    /**
     * Replaces the array without a null check and redraws every row, including the add cell.
     */
    public void setPhotoList(JSONArray list) {
        this.photos = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item layout's root element
        // are ignored.
        View view = View.inflate(parent.getContext(), R.layout.item_photo, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The add cell is the row just past the last photo and exists only while fewer than three
        // photos are held. With two photos, rows 0 and 1 show photos and row 2 is the add cell;
        // with none, row 0 is the add cell.
        if (photos.size() == 0 || (photos.size() < 3 && position == photos.size())) {//添加图片按钮
            holder.item_photo_remove.setVisibility(View.GONE);
            holder.item_photo_image.setImageResource(R.drawable.add_image);
            holder.item_photo_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    // Taps closer than MIN_CLICK_DELAY_TIME to the last accepted tap are ignored;
                    // for example, taps at 5000 and 5400 ms deliver only the first.
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = clickTime;
                    listener.onAddPicItemClick();
                }
            });
        } else {
            holder.item_photo_remove.setVisibility(View.VISIBLE);
            // The holder may have been the add cell, so its add-picture listener is dropped.
            holder.item_photo_image.setOnClickListener(null);
            holder.item_photo_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = clickTime;
                    // Reports the row position captured at bind time, which equals the photo's
                    // index because the add cell is always last.
                    listener.onRemovePicItemClick(position);
                }
            });
            final JSONObject jsonObject = photos.getJSONObject(position);
            // A text search of the serialized object decides the branch: objects whose text lacks
            // isNewImage are treated as local images to load or compress.
            if(jsonObject.toString().indexOf("isNewImage") == -1){
                String originalPath = jsonObject.getString("originalPath");
                String compressPath = jsonObject.getString("compressPath");
                if(FileUtils.fileIsExists(compressPath)){
                    Picasso.with(activity).load(new File(compressPath)).into(holder.item_photo_image);
                }else{
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Compression is asynchronous; the holder may already be rebound to another
                    // row, or the photo removed, when the callback runs, so the callback keeps to
                    // this photo's entry and refreshes the row that shows it now, if any.
                    Tiny.getInstance().source(originalPath).asFile().withOptions(options).compress(new FileCallback() {
                        @Override
                        public void callback(boolean isSuccess, String outfile, Throwable t) {
                            if(isSuccess){
                                // Storing the output path in the shared object means the next bind
                                // finds the file and loads it with Picasso instead of compressing
                                // again.
                                jsonObject.put("compressPath",outfile);
                                if (photos.indexOf(jsonObject) != -1) {
                                    notifyItemChanged(photos.indexOf(jsonObject));
                                }
                            }else{
                                ToastUtil.showToast(activity,"图片错误");
                            }
                        }
                    });
                }
            }else{
                // New images follow the same compress-or-load path as above; a false flag means
                // the photo is remote and is loaded from imgUrl.
                if(jsonObject.getBoolean("isNewImage")){
                    String originalPath = jsonObject.getString("originalPath");
                    String compressPath = jsonObject.getString("compressPath");
                    if(FileUtils.fileIsExists(compressPath)){
                        Picasso.with(activity).load(new File(compressPath)).into(holder.item_photo_image);
                    }else{
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        Tiny.getInstance().source(originalPath).asFile().withOptions(options).compress(new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String outfile, Throwable t) {
                                if(isSuccess){
                                    jsonObject.put("compressPath",outfile);
                                    if (photos.indexOf(jsonObject) != -1) {
                                        notifyItemChanged(photos.indexOf(jsonObject));
                                    }
                                }else{
                                    ToastUtil.showToast(activity,"图片错误");
                                }
                            }
                        });
                    }
                }else{
                    Picasso.with(activity).load(jsonObject.getString("imgUrl")).into(holder.item_photo_image);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the add cell below three photos: 2 photos give 3 rows, and 3
        // photos also give 3 rows with no add cell.
        if (photos.size() < 3) {
            return photos.size() + 1;
        } else {
            return photos.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_photo_image;
        ImageView item_photo_remove;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_photo_image = itemView.findViewById(R.id.item_photo_image);
            item_photo_remove = itemView.findViewById(R.id.item_photo_remove);
        }
    }

    /**
     * Add clicks carry no data, while remove clicks carry the index of the photo to drop; the
     * adapter itself never removes it from photos.
     */
    public interface OnPicItemClickListener {
        void onAddPicItemClick();

        void onRemovePicItemClick(int pos);
    }

    public void setOnPicItemClickListener(OnPicItemClickListener l){
        this.listener = l;
    }
}
