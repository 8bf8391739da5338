/*
 * Feeds a looping RollPagerView with banner pages built from a JSONArray. Each page is a full-size
 * center-cropped ImageView that Picasso loads from the item's "icon". A tap opens WebActivity with
 * the item's "text" as the title and its "url". getRealCount supplies the real item count that the
 * looping base works from.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.view.activity.WebActivity;
import com.squareup.picasso.Picasso;

public class BannerAdapter extends LoopPagerAdapter{
    
    private JSONArray banners;
    private Context context;
    
    public BannerAdapter(RollPagerView view,JSONArray banner,Context context) {
        super(view);
        this.banners = banner;
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // position is an index into banners, bounded by getRealCount.
        final JSONObject item = banners.getJSONObject(position);
        ImageView view=new ImageView(container.getContext());

        Picasso.with(context).load(item.getString("icon"))
                .into(view);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v){
                // Items without a url are shown but do nothing when tapped.
                if (PyUtils.isEmpty(item.getString("url"))){
                    return;
                }
                context.startActivity(new Intent(context, WebActivity.class)
                        .putExtra("title",item.getString("text"))
                        .putExtra("url",item.getString("url")));
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        return banners.size();
    }
}
