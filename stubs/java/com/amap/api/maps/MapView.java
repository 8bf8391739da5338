// Stand-in for the AMap map SDK's MapView, written for this project: a plain View with a map-like
// background colour that draws no map tiles, only the lines and markers its AMap (getMap) keeps, where
// the camera puts them: a marker as its icon (or a red dot) with its title while its info window is
// shown. Dragging a finger across it moves the camera (unless the map's gestures
// are off). The lifecycle calls are accepted; onDestroy stops the map's callbacks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(0xfff2efe9);
        }
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            paint.setStrokeWidth(line.getWidth());
            for (int i = 0; line.isVisible() && i + 1 < points.size(); i++) {
                List<Integer> colors = line.getColorValues();
                paint.setColor(colors != null && i < colors.size() ? colors.get(i) : line.getColor());
                PointF a = map.toScreen(points.get(i));
                PointF b = map.toScreen(points.get(i + 1));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Marker marker : map.getMapScreenMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = map.toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            float top = p.y - (icon != null ? icon.getHeight() : 12 * dp);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, top, null);
            } else {
                paint.setColor(0xffe8453c);
                canvas.drawCircle(p.x, p.y - 6 * dp, 6 * dp, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(0xff333333);
                canvas.drawText(marker.getTitle(), p.x, top - 4 * dp, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !map.getUiSettings().isScrollGesturesEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                map.dragBy(event.getX() - lastX, event.getY() - lastY);
                invalidate();
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                map.dragEnd();
                return true;
            default:
                return true;
        }
    }
}
