// Stand-in for PhotoView 1.x's PhotoViewAttacher, written for this project: only the tap
// listener type the app uses (PhotoView does the work itself, without pinch-zoom).
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {
    private PhotoViewAttacher() {
    }

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the shown picture's width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
