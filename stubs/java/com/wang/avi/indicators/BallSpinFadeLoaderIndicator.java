// Stand-in for AVLoadingIndicatorView's BallSpinFadeLoaderIndicator, written for this project:
// eight dots on a circle; the bright, large dot walks round once per second and the others fade.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

public class BallSpinFadeLoaderIndicator extends Indicator {
    private static final int DOTS = 8;

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, float fraction) {
        float radius = Math.min(width, height) / 2f;
        float dot = radius / 5f;
        float ring = radius - dot;
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            // 0 for the leading dot, growing towards 1 for the dots behind it
            float age = ((fraction * DOTS - i) % DOTS + DOTS) % DOTS / DOTS;
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(Math.round(alpha * (1f - 0.7f * age)));
            canvas.drawCircle(width / 2f + (float) (ring * Math.cos(angle)),
                    height / 2f + (float) (ring * Math.sin(angle)), dot * (1f - 0.5f * age), paint);
        }
        paint.setAlpha(alpha);
    }
}
