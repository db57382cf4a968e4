package com.dorvovan.oaf.smartpos.apiv3;

import android.os.Build;

import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardClearModeEnum;

/**
 * Bridge between the Ddi PIN pad layer and the PIN input tasks and callbacks.
 */
class PinPadHelper {

    private final PinPadImpl pinPadImpl;

    PinPadHelper(PinPadImpl pinPadImpl) {
        this.pinPadImpl = pinPadImpl;
    }

    static AlgorithmModeEnum getAlgorithmMode(PinPadHelper ctx) {
        return ctx.pinPadImpl.getAlgorithmMode();
    }

    static boolean isInnerKey(PinPadHelper ctx) {
        return ctx.pinPadImpl.isInnerKey();
    }

    static PinKeyboardClearModeEnum getClearMode(PinPadHelper ctx) {
        return ctx.pinPadImpl.getClearMode();
    }

    static boolean isNotG870Model() {
        // Compares the model string exactly, so any other spelling or case counts as not G870.
        return !Build.MODEL.equals("G870");
    }

    static void stopInput(PinPadHelper ctx) {
        ctx.pinPadImpl.stopInput();
    }

    static PinBuffer getBuffer(PinPadHelper ctx) {
        return ctx.pinPadImpl.getBuffer();
    }

    static void closeInput(PinPadHelper ctx) {
        ctx.pinPadImpl.closeInput();
    }

    static PinDevice getDevice(PinPadHelper ctx) {
        return ctx.pinPadImpl.getDevice();
    }

    /**
     * Growable buffer of the entered key bytes.
     * Characters are appended one at a time while the user presses keys;
     * {@link #toByteArray()} produces a trimmed copy for result delivery.
     */
    class PinBuffer {
        private byte[] mData = new byte[32];
        private int mLen;

        /**
         * Grows to twice the needed size so repeated appends stay amortized; for example 32 used
         * plus 1 more gives a 66-byte array. Only the first mLen bytes are copied.
         */
        private void growIfNeeded(int next) {
            if (mLen + next > mData.length) {
                byte[] bigger = new byte[(mLen + next) * 2];
                System.arraycopy(mData, 0, bigger, 0, mLen);
                mData = bigger;
            }
        }

        void deleteLast() {
            // A delete on an empty buffer is ignored, so mLen never goes negative.
            if (mLen > 0) {
                mLen--;
            }
        }

        void clear() {
            // Only the length is reset; old bytes stay in the array until they are overwritten.
            mLen = 0;
        }

        void append(int c) {
            // Growth is checked only when the array is exactly full, which is enough because
            // append adds one byte at a time.
            if (mLen == mData.length) {
                growIfNeeded(1);
            }
            mData[mLen++] = (byte) c;
        }

        byte[] toByteArray() {
            // Returns a fresh array of exactly mLen bytes, so an empty buffer yields a zero-length
            // array.
            byte[] trimmed = new byte[mLen];
            System.arraycopy(mData, 0, trimmed, 0, mLen);
            return trimmed;
        }
    }

    /**
     * Callback used by the PIN input tasks to report results and keys.
     */
    interface PinCallback {
        void onResult(int reason);
        void onKey(byte key);
    }
}
