// Stand-in for PhotoView 1.x (uk.co.senab.photoview), written for this project: an ImageView
// (fitCenter, no pinch-zoom) that reports taps. A tap (or performClick, taken at the last touch
// point, else the centre) inside the shown picture goes to onPhotoTap with fractional
// coordinates, one beside it to onOutsidePhotoTap; with no picture yet (or before layout) the
// whole view counts as picture.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float touchX = -1, touchY = -1;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF shown = shownRect();
                float x = touchX < 0 ? getWidth() / 2f : touchX;
                float y = touchY < 0 ? getHeight() / 2f : touchY;
                touchX = touchY = -1;
                if (shown.isEmpty()) {
                    // not laid out yet: the tap is taken as on the middle of the picture
                    listener.onPhotoTap(PhotoView.this, 0.5f, 0.5f);
                } else if (shown.contains(x, y)) {
                    listener.onPhotoTap(PhotoView.this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
                } else {
                    listener.onOutsidePhotoTap();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    private RectF shownRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
