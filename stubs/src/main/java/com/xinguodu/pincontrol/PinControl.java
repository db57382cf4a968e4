// Stand-in for the terminal's on-screen PIN pad (com.xinguodu.pincontrol.PinControl): it shows no
// surface and turns the PIN entry session's key presses (Ddi.ddi_pin_input_press) into pad events.
package com.xinguodu.pincontrol;

import com.xinguodu.ddiinterface.Ddi;

public class PinControl {

    private boolean open;
    private boolean checking;

    public int open_pincontrol() {
        open = true;
        return 0;
    }

    public int close_pincontrol() {
        open = false;
        return 0;
    }

    /** The number of PIN digits the pad accepts, shown as asterisks. */
    public int set_asterisk_count(int min, int max) {
        return 0;
    }

    public int set_pinmode(int mode) {
        return 0;
    }

    public int show_new_pad() {
        if (!open) {
            return -1;
        }
        checking = true;
        return 0;
    }

    /**
     * The next pad event: 1 with type 4 for a digit, 5 clear, 2 enter, 1 cancel (also when the
     * session timed out), 6 any other failure; 0 while nothing happened.
     */
    public int get_next_event(int[] eventType, int[] eventParam, byte[] eventData) {
        if (!checking) {
            return 0;
        }
        byte[] key = new byte[2];
        int ret = Ddi.ddi_pin_input_press(key);
        if (ret == -3) {
            return 0;
        }
        if (ret == 0) {
            eventType[0] = key[0] == 13 ? 2 : key[0] == 24 ? 1 : key[0] == (byte) 0xFE ? 5 : 4;
        } else {
            eventType[0] = ret == -5 ? 1 : 6;
        }
        eventParam[0] = key[0];
        return 1;
    }

    public int exit_check() {
        checking = false;
        return 0;
    }

    public int hide_surface() {
        return 0;
    }
}
