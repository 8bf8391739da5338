// Stand-in for the phone camera behind BGAQRCode's QRCodeView, written for this project: a
// camera is a device and can't exist here. QRCodeView.startCamera opens this stand-in camera
// (the last view to open it holds it) and stopCamera releases it. A test plays the camera by
// handing frames to deliverFrame; the view that holds the camera decodes each frame while it is
// spotting and reports to its Delegate on the main thread.
// Setting: system property "qrcode.camera" = "off" means the device has no camera, so startCamera
// calls Delegate.onScanQRCodeOpenCameraError (any other value or unset: a camera is present).
package cn.bingoogolapple.qrcode.core;

import android.graphics.Bitmap;

public final class CameraStandIn {

    public static final String PROPERTY = "qrcode.camera";

    private static QRCodeView openBy;
    private static boolean flashlightOn;

    private CameraStandIn() {
    }

    static synchronized boolean open(QRCodeView view) {
        if ("off".equals(System.getProperty(PROPERTY))) {
            return false;
        }
        if (openBy != view) {
            flashlightOn = false;
        }
        openBy = view;
        return true;
    }

    static synchronized void release(QRCodeView view) {
        if (openBy == view) {
            openBy = null;
            flashlightOn = false;
        }
    }

    static synchronized void setFlashlight(QRCodeView view, boolean on) {
        if (openBy == view) {
            flashlightOn = on;
        }
    }

    public static synchronized boolean isOpen() {
        return openBy != null;
    }

    public static synchronized boolean isFlashlightOn() {
        return flashlightOn;
    }

    /**
     * Hands one preview frame to the view holding the camera, as the camera would. It is decoded
     * on the calling thread; the Delegate calls are posted to the main looper (in a Robolectric
     * test, idle the main looper afterwards). Returns false when no view holds the camera.
     */
    public static boolean deliverFrame(Bitmap frame) {
        QRCodeView view;
        synchronized (CameraStandIn.class) {
            view = openBy;
        }
        if (view == null) {
            return false;
        }
        view.onPreviewFrame(frame);
        return true;
    }
}
