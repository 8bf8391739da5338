package com.cydavel.core.util.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Starts the uCrop screen for a picture. The result comes back to the activity's
 * onActivityResult with UCrop.REQUEST_CROP (69); a failed crop answers UCrop.RESULT_ERROR (96).
 */
public class CropImage {

    private final Activity activity;
    private final File source;
    private final int maxWidth;
    private final int maxHeight;
    private final int aspectX;
    private final int aspectY;
    private final boolean circle;

    /**
     * @param maxWidth  largest output width
     * @param maxHeight largest output height
     * @param aspectX   aspect ratio x
     * @param aspectY   aspect ratio y
     * @param circle    an avatar crop
     */
    public CropImage(Activity activity, File source, int maxWidth, int maxHeight, int aspectX, int aspectY, boolean circle) {
        this.activity = activity;
        this.source = source;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.circle = circle;
    }

    public void onUCrop() {
        File destination = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // an avatar (circle) is saved a little smaller
        options.setCompressionQuality(circle ? 80 : 90);
        UCrop.of(Uri.fromFile(source), Uri.fromFile(destination))
                .withAspectRatio(aspectX, aspectY)
                .withMaxResultSize(maxWidth, maxHeight)
                .withOptions(options)
                .start(activity);
    }
}
