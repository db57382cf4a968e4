// Stand-in for the camera barcode decoder library (com.srt.decoder.Decoder): decodes a grey
// (luminance) image with zxing. a(w,h) sets it up, b/c set the exposure limits, a(int) enables a
// symbology, a(image, result, w, h) decodes, a() releases it. Exposure limits do not apply here.
package com.srt.decoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class Decoder {

    private int width;
    private int height;
    private MultiFormatReader reader;

    /** Prepares for images of width x height; 1 when ready. */
    public int a(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        this.width = width;
        this.height = height;
        reader = new MultiFormatReader();
        return 1;
    }

    public void b(int minExposure) {
    }

    public void c(int maxExposure) {
    }

    /** Enables a symbology; zxing tries every format it knows, so all are on already. */
    public void a(int symbology) {
    }

    /** Decodes the image; the result's b is the text length, 0 when nothing was found. */
    public int a(byte[] image, a result, int width, int height) {
        result.b = 0;
        if (reader == null || image == null || width != this.width || height != this.height || image.length < width * height) {
            return -1;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result decoded = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false))), hints);
            result.a = decoded.getText().getBytes(StandardCharsets.UTF_8);
            result.b = result.a.length;
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            reader.reset();
        }
    }

    public void a() {
        reader = null;
    }
}
