// Stand-in for the terminal's native barcode and QR code library behind
// com.dorvovan.libgencode.GenCode: a Robolectric shadow that draws the codes with zxing and
// writes them as PNG files, where the library would.
package nativestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dorvovan.libgencode.GenCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

@Implements(GenCode.class)
public class ShadowGenCode {

    private static final int BAR_DOTS = 2;
    private static final int TEXT_DOTS = 24;
    private static final int QR_QUIET_MODULES = 4;
    private static final ErrorCorrectionLevel[] EC_LEVELS = {
            ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

    /** GenCode's static initializer only loads the native library, which this shadow replaces. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * type: a GenCode.BARCODE_* symbology; size: bar height in dots; barvisible: nonzero prints
     * the text under the bars; rotate: 0, 90, 180 or 270 degrees. Each module is 2 dots wide.
     * 0 on success.
     */
    @Implementation
    protected static int genBarcode(String text, int type, int size, int barvisible, int rotate, String outFile) {
        BarcodeFormat format = barcodeFormat(type, text);
        if (format == null || size <= 0 || rotate % 90 != 0) {
            return -1;
        }
        BitMatrix bars;
        try {
            bars = new MultiFormatWriter().encode(text, format, 0, 1);
        } catch (Exception e) {
            return -1;
        }
        int textHeight = barvisible != 0 ? TEXT_DOTS + 4 : 0;
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth() * BAR_DOTS, size + textHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                canvas.drawRect(x * BAR_DOTS, 0, (x + 1) * BAR_DOTS, size, paint);
            }
        }
        if (barvisible != 0) {
            paint.setTextSize(TEXT_DOTS);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bitmap.getWidth() / 2f, size + textHeight - 4, paint);
        }
        if (rotate % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return writePng(bitmap, outFile);
    }

    /**
     * level: the lowest symbol version (0 or 1 to 40; a larger version is used when the text
     * needs it); size: dots per module; eclevel: GenCode.QR_ECLEVEL_*. 0 on success.
     */
    @Implementation
    protected static int genQrcode(String text, int level, int size, int eclevel, String outFile) {
        if (text == null || text.isEmpty() || level < 0 || level > 40 || size <= 0 || eclevel < 0 || eclevel > 3) {
            return -1;
        }
        ByteMatrix modules;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            QRCode code = Encoder.encode(text, EC_LEVELS[eclevel], hints);
            if (code.getVersion().getVersionNumber() < level) {
                hints.put(EncodeHintType.QR_VERSION, level);
                code = Encoder.encode(text, EC_LEVELS[eclevel], hints);
            }
            modules = code.getMatrix();
        } catch (Exception e) {
            return -1;
        }
        int side = (modules.getWidth() + 2 * QR_QUIET_MODULES) * size;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                if (modules.get(x, y) == 1) {
                    int left = (x + QR_QUIET_MODULES) * size;
                    int top = (y + QR_QUIET_MODULES) * size;
                    canvas.drawRect(left, top, left + size, top + size, paint);
                }
            }
        }
        return writePng(bitmap, outFile);
    }

    // the linear codes the printer offers; EAN and its composite form (without the 2D part) take
    // the EAN-8 or EAN-13 form by the text's length
    private static BarcodeFormat barcodeFormat(int type, String text) {
        switch (type) {
            case GenCode.BARCODE_CODE39:
                return BarcodeFormat.CODE_39;
            case GenCode.BARCODE_EANX:
            case GenCode.BARCODE_EANX_CC:
                return text != null && text.length() <= 8 ? BarcodeFormat.EAN_8 : BarcodeFormat.EAN_13;
            case GenCode.BARCODE_CODABAR:
                return BarcodeFormat.CODABAR;
            case GenCode.BARCODE_CODE128:
                return BarcodeFormat.CODE_128;
            case GenCode.BARCODE_CODE93:
                return BarcodeFormat.CODE_93;
            case GenCode.BARCODE_UPCA:
                return BarcodeFormat.UPC_A;
            case GenCode.BARCODE_UPCE:
                return BarcodeFormat.UPC_E;
            case GenCode.BARCODE_ITF14:
                return BarcodeFormat.ITF;
            default:
                return null;
        }
    }

    private static int writePng(Bitmap bitmap, String outFile) {
        try (OutputStream out = new FileOutputStream(outFile)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
