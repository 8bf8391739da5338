/*
 * Binds a fastjson array of image objects to square thumbnails, loading each element's "imgUrl"
 * with Picasso. A tap opens PhotoViewActivity with the whole array as a JSON string plus the
 * tapped position, so the viewer receives every image and knows where to start.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.squareup.picasso.Picasso;
import com.torlaVio.R;
import com.torlaVio.view.activity.waybill.PhotoViewActivity;

/**
 * 订单图片缩略图（备注图、回单图），点击进入大图浏览
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final JSONArray images;
    private final Context context;

    public ImageAdapter(JSONArray images, Context context) {
        this.images = images;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 72 dp converted to pixels; at density 3 this is 216 px, with a right margin of 216 / 8 =
        // 27 px.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 8;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey background shows until Picasso fills the image, and stays visible if the load
        // fails.
        imageView.setBackgroundResource(R.color.colorDEDEDE);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each element must be a JSON object with an "imgUrl" string.
        Picasso.with(context).load(images.getJSONObject(position).getString("imgUrl")).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PhotoViewActivity.class)
                        .putExtra("images", images.toString())
                        .putExtra("index", position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The item view is the ImageView itself, so the cast always matches
            // onCreateViewHolder.
            image = (ImageView) itemView;
        }
    }
}
