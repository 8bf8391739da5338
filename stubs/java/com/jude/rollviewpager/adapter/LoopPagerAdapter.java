// Stand-in for RollViewPager's LoopPagerAdapter, written for this project: repeats the real pages
// many times so the banner can be swiped and auto-played round and round; getView is given the
// real position (0 .. getRealCount()-1). A single page does not loop.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    public static final int LOOPS = 1000;

    /** The view is the adapter's host; RollPagerView.setAdapter does the wiring. */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // rebuild every page on notifyDataSetChanged, so new data shows
        return POSITION_NONE;
    }
}
