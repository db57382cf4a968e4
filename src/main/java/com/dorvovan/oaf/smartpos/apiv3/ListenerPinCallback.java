/*
 * Passes PIN task results and keys straight through to an input listener, with no PIN block
 * encryption.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;

/**
 * Internal adapter that routes PinCallback events back to an OnPinPadInputListener.
 */
class ListenerPinCallback implements PinPadHelper.PinCallback {
    private final PinPadHelper helper;
    private final OnPinPadInputListener listener;

    ListenerPinCallback(PinPadHelper helper, OnPinPadInputListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onResult(int result) {
        // The result code passes through unchanged, always with an 8-byte zero array rather than
        // the entered PIN.
        listener.onInputResult(result, new byte[8]);
    }

    /** {@inheritDoc} */
    @Override
    public void onKey(byte key) {
        listener.onSendKey(key);
    }
}
