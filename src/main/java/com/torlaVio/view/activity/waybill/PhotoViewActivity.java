/*
 * Shows a swipeable pager over image URLs passed as a JSON array string in the "images" extra,
 * with a caption giving the current position out of the total. initView must run before
 * initShowphoto, since setSelect reads the parsed list and the caption view.
 */
package com.torlaVio.view.activity.waybill;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torlaVio.R;
import com.torlaVio.adapter.PhotoViewAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.widget.PhotoPage;

public class PhotoViewActivity extends BaseActivity {
    private PhotoPage photoPage;
    private TextView textView;
    private PhotoViewAdapter adapter;

    private JSONArray imgUrls;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        initView();
        initShowphoto();
    }

    private void initShowphoto() {
        int index = getIntent().getIntExtra("index", 0);
        setSelect(index);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        // The images extra must hold a JSON array; its size is the total shown in every caption.
        imgUrls = JSONArray.parseArray(getIntent().getStringExtra("images"));
        photoPage = findViewById(R.id.ViewPager);
        textView = findViewById(R.id.text);

        adapter = new PhotoViewAdapter(imgUrls, context);
        photoPage.setAdapter(adapter);
        photoPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five images reads 2/5.
                textView.setText((position + 1) + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the caption itself because moving to the page already shown, such as index 0, fires no
     * onPageSelected; index 2 of 5 images shows 3/5.
     */
    public void setSelect(int index) {
        textView.setText((index + 1) + "/" + imgUrls.size());
        photoPage.setCurrentItem(index);
    }


}
