package com.dorvovan.oaf.smartpos.apiv3;

import com.xinguodu.pincontrol.PinControl;

/**
 * The on-screen PIN pad as the PIN input tasks see it.
 */
class PinDevice {

    private final PinControl pinControl;

    PinDevice(PinControl pinControl) {
        this.pinControl = pinControl;
    }

    int get_next_event(int[] eventType, int[] eventParam, byte[] eventData) {
        return pinControl.get_next_event(eventType, eventParam, eventData);
    }

    void exit_check() {
        pinControl.exit_check();
    }

    void hide_surface() {
        pinControl.hide_surface();
    }
}
