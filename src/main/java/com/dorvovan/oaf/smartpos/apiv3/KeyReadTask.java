/*
 * Polls the hardware keypad once per timer tick and builds the entered key bytes in the helper's
 * shared buffer. Enter delivers the buffer contents, and cancel or a read error delivers an error
 * code; each of these closes the input. Any other key updates the buffer and is forwarded to the
 * listener.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.pinpad.InputModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.xinguodu.ddiinterface.Ddi;

import java.util.TimerTask;

/**
 * Timer task that polls the hardware keyboard via Ddi.ddi_key_read.
 * <p>
 * In password mode digits are masked with '*' before they are passed to
 * the listener.
 */
class KeyReadTask extends TimerTask {
    private final PinPadHelper helper;
    private final OnPinPadInputListener listener;

    final int[] keyOut = new int[2];
    int result;
    private final InputModeEnum inputMode;
    byte key = 0;

    KeyReadTask(PinPadHelper helper, OnPinPadInputListener listener, InputModeEnum inputMode) {
        super();
        this.helper = helper;
        this.listener = listener;
        this.inputMode = inputMode;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // A return of 0 does nothing, so the next timer tick simply polls again.
        if ((result = Ddi.ddi_key_read(keyOut)) == 0) {

        } else if (result == 1) {
            // Raw codes outside 1 to 15 map to 0, which falls into the append branch and is stored
            // like a key.
            key = KeyUtils.toKeyCode(keyOut[0]);
            if (key == 0x0D) { // Enter → convert key to byte[] and deliver
                listener.onInputResult(0, PinPadHelper.getBuffer(helper).toByteArray());
                PinPadHelper.closeInput(helper);
            } else if (key == 0x18) { // cancel
                listener.onInputResult(-7004, null);
                PinPadHelper.closeInput(helper);
            } else {
                if (key == -2) {
                    PinPadHelper.getBuffer(helper).clear();
                } else {
                    PinPadHelper.getBuffer(helper).append(key);
                }
                // Masking happens after the buffer update, so the buffer keeps the real digit. Raw
                // key 5 becomes 53 ('5'), is appended as 53, and the listener receives 42 ('*').
                if (inputMode == InputModeEnum.PASSWORD
                        && key >= 48 && key <= 57) {
                    key = '*';
                }
                // forward the (possibly masked) key to the listener
                listener.onSendKey(key);
            }
        } else if (result == -2) {
            // Reader status maps to result codes: -2 gives -7009, -5 gives -7004, and any other
            // value gives -7999.
            listener.onInputResult(-7009, null);
            PinPadHelper.closeInput(helper);
        } else if (result == -5) {
            listener.onInputResult(-7004, null);
            PinPadHelper.closeInput(helper);
        } else {
            listener.onInputResult(-7999, null);
            PinPadHelper.closeInput(helper);
        }
    }
}
