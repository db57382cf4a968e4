package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardClearModeEnum;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.TimerTask;

/**
 * Timer task that polls the Ddi PIN-input hardware via ddi_pin_input_press.
 *
 * Each run-cycle:
 * <ol>
 *   <li>Calls ddi_pin_input_press; a return of -3 ends the cycle without action</li>
 *   <li>On Enter: if the PIN length is one of the allowed lengths, deliver the result.</li>
 *   <li>On Cancel (0x18): end the input session with -7004</li>
 *   <li>On Clear (-2): delete the last key or clear the buffer, depending on the clear mode</li>
 *   <li>Otherwise append the key to the buffer and forward it to the caller.</li>
 * </ol>
 */
class PinInputTask extends TimerTask {
    private final PinPadHelper helper;
    private final PinPadHelper.PinCallback callback;
    private final int[] validLengths;

    byte[] keyOut = new byte[2];
    int result;

    PinInputTask(PinPadHelper helper, int[] lengths, PinPadHelper.PinCallback callback) {
        super();
        this.helper = helper;
        this.validLengths = lengths;
        this.callback = callback;
    }

    /** One polling cycle — reads keyboard events and propagates results. */
    @Override
    public void run() {
        // Cleared on every run so a stale key from the previous cycle is never acted on.
        Arrays.fill(keyOut, (byte) 0);
        if ((result = Ddi.ddi_pin_input_press(keyOut)) == -3) {
            return;
        }
        if (result == 0) {
            if (keyOut[0] == 0x0D) {
                // Enter is accepted only when the buffer length equals one of the allowed lengths;
                // otherwise it is ignored and input continues. An empty or null list can never
                // accept Enter.
                for (int len : validLengths) {
                    if (len == PinPadHelper.getBuffer(helper).toByteArray().length) {
                        int code = 0;
                        // An allowed length of 0 lets an empty entry finish, but it is reported as
                        // -7003 instead of 0.
                        if (PinPadHelper.getBuffer(helper).toByteArray().length <= 0) {
                            code = -7003;
                        }
                        callback.onResult(code);
                        PinPadHelper.stopInput(helper);
                        return;
                    }
                }
                return;
            }
            if (keyOut[0] == 0x18) {
                // cancel pressed
                callback.onResult(-7004);
                PinPadHelper.stopInput(helper);
            } else if (keyOut[0] == -2) {
                // backspace/clear
                if (PinKeyboardClearModeEnum.BACKSPACE.equals(PinPadHelper.getClearMode(helper))) {
                    PinPadHelper.getBuffer(helper).deleteLast();
                    callback.onKey((byte) 8);
                } else {
                    PinPadHelper.getBuffer(helper).clear();
                    callback.onKey((byte) -2);
                }
            } else {
                // append key digit
                PinPadHelper.getBuffer(helper).append(keyOut[0]);
                callback.onKey(keyOut[0]);
            }
        } else if (result == -2) {
            callback.onResult(-7009);
            PinPadHelper.stopInput(helper);
        } else {
            // Both -5 and unknown errors stop input after reporting; -5 is reported as a cancel.
            if (result == -5) {
                callback.onResult(-7004);
            } else {
                // unknown error
                callback.onResult(-7999);
            }
            PinPadHelper.stopInput(helper);
        }
    }
}
