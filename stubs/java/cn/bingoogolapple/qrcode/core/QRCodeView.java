// Stand-in for BGAQRCode's QRCodeView, written for this project. The camera preview is the last
// frame handed to CameraStandIn (see there: a test plays the camera); over it a ScanBoxView draws
// the scan frame and tip text. While spotting, each frame is decoded by the subclass; the first
// code found ends the spotting and goes to Delegate.onScanQRCodeSuccess, and the frame's
// brightness (average luminance below 60 of 255 counts as dark) goes to
// onCameraAmbientBrightnessChanged on the first frame and whenever it changes.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int DARK_LUMINANCE = 60;

    private final ImageView preview;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private volatile boolean cameraOpen;
    private volatile boolean spotting;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(-1, -1));
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(-1, -1));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (!CameraStandIn.open(this)) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
        dark = null;
    }

    public void stopCamera() {
        stopSpot();
        scanBoxView.setVisibility(GONE);
        if (cameraOpen) {
            cameraOpen = false;
            CameraStandIn.release(this);
        }
        preview.setImageDrawable(null);
    }

    public void startSpotAndShowRect() {
        startCamera();
        spotting = cameraOpen;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        CameraStandIn.setFlashlight(this, true);
    }

    public void closeFlashlight() {
        CameraStandIn.setFlashlight(this, false);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** The decoded text of the frame, or null when it holds no code. */
    protected abstract String processData(int[] argbPixels, int width, int height);

    void onPreviewFrame(final Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        long sum = 0;
        for (int pixel : pixels) {
            sum += (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        }
        final boolean isDark = pixels.length > 0 && sum / pixels.length < DARK_LUMINANCE;
        final String result = spotting ? processData(pixels, width, height) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cameraOpen) {
                    return;
                }
                preview.setImageBitmap(frame);
                if (delegate != null && (dark == null || dark != isDark)) {
                    dark = isDark;
                    delegate.onCameraAmbientBrightnessChanged(isDark);
                }
                if (result != null && spotting) {
                    spotting = false;
                    if (delegate != null) {
                        delegate.onScanQRCodeSuccess(result);
                    }
                }
            }
        });
    }
}
