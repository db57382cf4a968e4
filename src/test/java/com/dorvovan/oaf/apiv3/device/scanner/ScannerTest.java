/*
 * Tests the device scanner against a camera-decode service bound in-process under Robolectric. The
 * first test shows the service a generated CODE_128 image and drives the scanner in order:
 * initScanner, run the main looper, startScan, wait for the result, stopScan. It then decodes a QR
 * image that the test passes straight to decode. The second test makes the service unbindable and
 * expects the scan to fail. Results is the listener; it records each callback so the test thread
 * can check it.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.cameradecode.CameraDecodeService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    @Test
    public void scanDeliversTheBarcodeInViewAndDecodeReadsAGivenImage() throws Exception {
        // the camera-decode app installed on the device
        Intent intent = new Intent(CameraDecodeService.NAME).setPackage(CameraDecodeService.NAME);
        // Robolectric answers a bindService for this intent with this component and the binder
        // from onBind, so the scanner reaches the service in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(CameraDecodeService.NAME, CameraDecodeService.class.getName()),
                Robolectric.setupService(CameraDecodeService.class).onBind(intent));
        // grey returns 360 × 120 = 43200 bytes, and the sizes passed here must match the ones used
        // to draw it.
        CameraDecodeService.showToCamera(grey(BarcodeFormat.CODE_128, "TICKET-1001", 360, 120), 360, 120);
        Scanner scanner = APIProxy.getDeviceEngine().getScanner(app);

        scanner.initScanner(new ScannerCfgEntity(), results);
        // Runs the tasks queued on the main looper, where the init result is delivered; without
        // this step results.init can still be null at the check.
        shadowOf(Looper.getMainLooper()).idle();
        // results.init is an Integer, so null means no callback arrived and 0 means the callback
        // reported 0.
        assertEquals(Integer.valueOf(0), results.init);
        assertEquals(0, scanner.startScan(5, results));
        // The scan result arrives on another thread, and the latch bounds the wait at 5 s.
        assertTrue(results.scanned.await(5, TimeUnit.SECONDS));
        assertEquals(0, results.code);
        assertEquals("TICKET-1001", results.text);
        scanner.stopScan();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        assertEquals("https://example.com/t/1001", scanner.decode(
                grey(BarcodeFormat.QR_CODE, "https://example.com/t/1001", 240, 240), 240, 240));
    }

    @Test
    public void withoutTheScannerServiceAScanFails() {
        // Any bindService for this action now fails, so the scanner gets no service.
        shadowOf(app).declareActionUnbindable(CameraDecodeService.NAME);
        Scanner scanner = APIProxy.getDeviceEngine().getScanner(app);

        scanner.initScanner(new ScannerCfgEntity(), results);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, scanner.startScan(5, results));
        // code starts at 0, so -1 shows the listener was called, and a null text means it was
        // given no data.
        assertEquals(-1, results.code);
        assertNull(results.text);
    }

    private static class Results implements OnScannerListener {
        /**
         * A count of one means the first onScannerResult releases the waiting test.
         */
        final CountDownLatch scanned = new CountDownLatch(1);
        Integer init;
        int code;
        String text;

        @Override
        public void onInitResult(int retCode) {
            init = retCode;
        }

        @Override
        public void onScannerResult(int retCode, String data) {
            code = retCode;
            text = data;
            scanned.countDown();
        }
    }

    /** A code drawn by zxing as a grey image, one byte per pixel. */
    private static byte[] grey(BarcodeFormat format, String text, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // Row-major layout, with the pixel (x, y) at index y * width + x.
        byte[] image = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set matrix bit is dark and maps to 0; a clear bit maps to 255, stored as the
                // byte 0xFF.
                image[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return image;
    }
}
