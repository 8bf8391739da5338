/*
 * Supplies ViewPager pages for a JSON array of photos, each page a zoomable PhotoView that loads
 * the entry's imgUrl with Picasso; tapping the image finishes the hosting Activity. Each page's
 * inflated root view is both added to the container and returned as the page key. isViewFromObject
 * therefore compares by identity, and destroyItem removes that same view.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.torlaVio.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewAdapter extends PagerAdapter {
    private JSONArray datas;
    private Activity context;

    public PhotoViewAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String data = datas.getJSONObject(position).getString("imgUrl");
        // Inflated without a parent; the container.addView call below attaches it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_photoview, null);
        PhotoView imageView = rootView.findViewById(R.id.item_photoView);
        Picasso.with(context).load(data).into(imageView);
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                context.finish();
            }

            // Taps outside the image bounds do nothing and leave the viewer open.
            @Override
            public void onOutsidePhotoTap() {

            }
        });
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
