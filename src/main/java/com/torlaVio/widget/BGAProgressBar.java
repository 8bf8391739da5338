/*
 * Forces the platform horizontal style and determinate mode, so layouts need no style attribute;
 * only the inflation constructor exists.
 */
package com.torlaVio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条：水平、确定进度的 ProgressBar（布局里不必再写 style）。
 */
public class BGAProgressBar extends ProgressBar {

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
