// Stand-in for the camera-decode service, another app on the device (package and action
// "com.dorvovan.cameradecode.service"), which the SDK's CameraDecodeScanner binds. Its camera
// sees the grey image given to showToCamera; it decodes it with the barcode decoder library the
// SDK also uses (com.srt.decoder, itself a stand-in over zxing).
package standin.cameradecode;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.cameradecode.aidl.RemoteScanner;
import com.dorvovan.cameradecode.aidl.ScanCallback;
import com.srt.decoder.Decoder;
import com.srt.decoder.a;

import java.nio.charset.StandardCharsets;

public class CameraDecodeService extends Service {

    /** the service's package and the action it answers */
    public static final String NAME = "com.dorvovan.cameradecode.service";
    private static final int TIMED_OUT = -5;
    private static final long FRAME_MS = 100;

    private static byte[] frame;
    private static int frameWidth;
    private static int frameHeight;

    private Thread scan;

    /** What the camera sees from now on: a grey image, one byte per pixel; null for nothing. */
    public static synchronized void showToCamera(byte[] grey, int width, int height) {
        frame = grey;
        frameWidth = width;
        frameHeight = height;
    }

    private final RemoteScanner.STUB binder = new RemoteScanner.STUB() {
        /** One fixed camera: camera choice, focus, interval and bulk mode do not apply. */
        @Override
        public void setConfig(Bundle config) {
        }

        /** Looks at the camera's frames until one decodes (0 and the text) or timeout seconds pass (-5). */
        @Override
        public synchronized int startScan(final int timeout, final ScanCallback callback) {
            stopScan();
            scan = new Thread(new Runnable() {
                @Override
                public void run() {
                    long end = System.currentTimeMillis() + timeout * 1000L;
                    try {
                        String text;
                        while ((text = decodeFrame()) == null) {
                            if (System.currentTimeMillis() >= end) {
                                callback.onResult(TIMED_OUT, null);
                                return;
                            }
                            Thread.sleep(FRAME_MS);
                        }
                        callback.onResult(0, text);
                    } catch (InterruptedException | RemoteException e) {
                        // stopped, or the caller has gone
                    }
                }
            });
            scan.start();
            return 0;
        }

        @Override
        public synchronized void stopScan() {
            if (scan != null) {
                scan.interrupt();
                scan = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static synchronized String decodeFrame() {
        if (frame == null) {
            return null;
        }
        Decoder decoder = new Decoder();
        a result = new a();
        if (decoder.a(frameWidth, frameHeight) == 1) {
            decoder.a(frame, result, frameWidth, frameHeight);
            decoder.a();
        }
        return result.b > 0 ? new String(result.a, 0, result.b, StandardCharsets.UTF_8) : null;
    }
}
