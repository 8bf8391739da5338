// Stand-in for AVLoadingIndicatorView's Indicator, written for this project: draws one frame of
// a looping animation; fraction runs from 0 to 1 over getDuration() milliseconds.
package com.wang.avi;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Indicator {
    public abstract void draw(Canvas canvas, Paint paint, int width, int height, float fraction);

    public long getDuration() {
        return 1000;
    }
}
