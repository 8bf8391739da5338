/*
 * Builds loading-indicator views from an indicator type name. create makes a new
 * AVLoadingIndicatorView each call and gives it an Indicator that getIndicator builds by
 * reflection. Each Indicator is cached per type name in a static weak-keyed map, so views of the
 * same type share one Indicator.
 */
package com.cydavel.core.widget.loader;

import android.content.Context;

import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.Indicator;

import java.util.WeakHashMap;

public class LoaderCreator {

    private static final WeakHashMap<String,Indicator> LOADING_MAP =
            new WeakHashMap<String, Indicator>();

    static AVLoadingIndicatorView create(String type, Context context) {

        final AVLoadingIndicatorView avLoadingIndicatorView = new AVLoadingIndicatorView(context);

        // getIndicator returns null on failure and that null is stored, so a failed type is looked
        // up again on every call and the view gets a null indicator.
        if (LOADING_MAP.get(type) == null) {
            final Indicator indicator = getIndicator(type);
            LOADING_MAP.put(type, indicator);
        }

        avLoadingIndicatorView.setIndicator(LOADING_MAP.get(type));
        return avLoadingIndicatorView;
    }

    private static Indicator getIndicator(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        final StringBuilder drawableClassName = new StringBuilder();
        // A name without a dot is resolved in the library's indicators package, so
        // "BallPulseIndicator" becomes com.wang.avi.indicators.BallPulseIndicator. A dotted name
        // is used as a full class name.
        if (!name.contains(".")) {
            final String defaultPackageName = AVLoadingIndicatorView.class.getPackage().getName();
            drawableClassName.append(defaultPackageName);
            drawableClassName.append(".indicators");
            drawableClassName.append(".");
        }
        drawableClassName.append(name);
        // Any failure, such as a missing class, a class that is not an Indicator, or no usable
        // no-arg constructor, is printed and ends in null.
        try {
            final Class<?> drawableClass = Class.forName(drawableClassName.toString());
            return (Indicator) drawableClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
