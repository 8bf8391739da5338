// Stand-in for RollViewPager's ColorPointHintView, written for this project: a row of dots
// (6dp, the current one in focusColor, the others in normalColor), hidden for a single page.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.jude.rollviewpager.HintView;

public class ColorPointHintView extends View implements HintView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int focusColor;
    private final int normalColor;
    private final float dp;
    private int length;
    private int current;
    private int gravity = Gravity.CENTER;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        dp = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initView(int length, int gravity) {
        this.length = length;
        this.gravity = gravity;
        current = 0;
        invalidate();
    }

    @Override
    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(22 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (length <= 1) {
            return;
        }
        float size = 6 * dp, gap = 6 * dp, row = length * size + (length - 1) * gap;
        float x;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            x = 12 * dp;
        } else if (horizontal == Gravity.RIGHT) {
            x = getWidth() - 12 * dp - row;
        } else {
            x = (getWidth() - row) / 2;
        }
        for (int i = 0; i < length; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(x + size / 2, getHeight() / 2f, size / 2, paint);
            x += size + gap;
        }
    }
}
