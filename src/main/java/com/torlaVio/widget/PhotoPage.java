/*
 * A ViewPager that catches an IllegalArgumentException thrown by the superclass while it decides
 * whether to intercept a touch, and returns false instead.
 */
package com.torlaVio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：图片缩放时多点触控可能让父类抛出异常，这里吞掉
 */
public class PhotoPage extends ViewPager {

    public PhotoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child page.
            return false;
        }
    }
}
