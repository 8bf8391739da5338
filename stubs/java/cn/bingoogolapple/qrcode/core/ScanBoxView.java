// Stand-in for BGAQRCode's ScanBoxView, written for this project: dims the preview outside a
// centred square scan frame, draws the frame with its corner marks and the tip text below it
// (one line per '\n').
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a dimmed surround, a centred square frame with green corner marks and the tip text, all at
 * fixed sizes and colours; unlike the library's ScanBoxView, this stub draws no moving scan line
 * and offers none of its setters for frame size, colours or scan line.
 */
public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String tipText = "将二维码/条码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.round(Math.min(width, height) * 0.65f);
        int left = (width - side) / 2;
        int top = Math.max(0, (height - side) / 2 - Math.round(40 * density));
        Rect box = new Rect(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, width, box.top, paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, width, box.bottom, paint);
        canvas.drawRect(0, box.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF1AAD19);
        float corner = 20 * density;
        float thick = 3 * density;
        canvas.drawRect(box.left, box.top, box.left + corner, box.top + thick, paint);
        canvas.drawRect(box.left, box.top, box.left + thick, box.top + corner, paint);
        canvas.drawRect(box.right - corner, box.top, box.right, box.top + thick, paint);
        canvas.drawRect(box.right - thick, box.top, box.right, box.top + corner, paint);
        canvas.drawRect(box.left, box.bottom - thick, box.left + corner, box.bottom, paint);
        canvas.drawRect(box.left, box.bottom - corner, box.left + thick, box.bottom, paint);
        canvas.drawRect(box.right - corner, box.bottom - thick, box.right, box.bottom, paint);
        canvas.drawRect(box.right - thick, box.bottom - corner, box.right, box.bottom, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = box.bottom + 30 * density;
        for (String line : tipText.split("\n")) {
            canvas.drawText(line, width / 2f, y, paint);
            y += 20 * density;
        }
    }
}
