// Stand-in for the terminal driver's dot-font text drawing (com.xinguodu.ddiinterface2.Ddi_BT):
// draws the text with android.graphics at the font's dot height instead of the device's dot fonts.
package com.xinguodu.ddiinterface2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.Charset;

public class Ddi_BT {

    /**
     * Draws GBK text into the bitmap with its top-left corner at (x, y); the dot height and the
     * horizontal and vertical zoom (1 or 2) set its size. The ASCII font choice is not used.
     */
    public int drawdottext(Bitmap bitmap, byte[] text, int fontHeight, int ascFont, int x, int y, int zoomX, int zoomY) {
        if (bitmap == null || text == null || fontHeight <= 0 || zoomX <= 0 || zoomY <= 0) {
            return -1;
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontHeight * zoomY);
        paint.setTextScaleX(zoomX / (float) zoomY);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        new Canvas(bitmap).drawText(new String(text, Charset.forName("GBK")), x, y - metrics.ascent, paint);
        return 0;
    }
}
