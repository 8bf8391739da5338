package com.cydavel.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;

/**
 * Title bar of a screen (layout view_navigation_bar): back arrow, centred title, right text.
 * The status bar is translucent (BaseActivity), so the bar pads its top by the status-bar height
 * and grows by as much.
 */
public class NavigationBarView extends RelativeLayout implements View.OnClickListener {

    private final View backView;
    private final TextView titleView;
    private final TextView rightView;
    private ClickCallback clickCallback;

    public interface ClickCallback {
        void onBackClick();

        void onRightClick();
    }

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_navigation_bar, this);
        backView = findViewById(R.id.navigation_bar_back);
        titleView = findViewById(R.id.navigation_bar_title);
        rightView = findViewById(R.id.navigation_bar_right);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setPadding(getPaddingLeft(), getPaddingTop() + PyUtils.getStatusBarHeight(context), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // a fixed height in the layout is the bar's own height, below the status bar
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) + getPaddingTop(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getBackView() {
        return backView;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View view) {
        if (clickCallback == null) {
            return;
        }
        if (view == backView) {
            clickCallback.onBackClick();
        } else if (view == rightView) {
            clickCallback.onRightClick();
        }
    }
}
