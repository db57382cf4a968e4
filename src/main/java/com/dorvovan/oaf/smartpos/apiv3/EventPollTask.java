package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardClearModeEnum;

import java.util.TimerTask;

/**
 * Timer task that reads PIN-input events from the device via get_next_event.
 *
 * Each run-cycle:
 * <ol>
 *   <li>Calls get_next_event to read the next event type/param/data</li>
 *   <li>Dispatch on event type:
 *     <ul>
 *       <li>1 - ends the input with -7004</li>
 *       <li>2 or 3 - enter/ok pressed → validate the PIN length</li>
 *       <li>4 - a key was entered; '*' is appended and forwarded</li>
 *       <li>5 - backspace or clear, depending on the clear mode</li>
 *       <li>any other type - ends the input with -7999</li>
 *     </ul>
 *   </li>
 * </ol>
 */
class EventPollTask extends TimerTask {
    private final PinPadHelper helper;
    private final PinPadHelper.PinCallback callback;
    private final int[] validLengths;

    int[] eventType = new int[1];
    int[] eventParam = new int[1];
    byte[] eventData = new byte[1024];
    int result;

    EventPollTask(PinPadHelper helper, PinPadHelper.PinCallback callback, int[] lengths) {
        super();
        this.helper = helper;
        this.callback = callback;
        this.validLengths = lengths;
    }

    /** One polling cycle - reads events and dispatches to the callback. */
    @Override
    public void run() {
        // Only a positive result is treated as an event; zero or negative results do nothing this
        // cycle.
        result = PinPadHelper.getDevice(helper).get_next_event(eventType, eventParam, eventData);
        if (result > 0) {
            boolean cancelled = true;
            if (eventType[0] != 4 && eventType[0] != 5) {
                if (eventType[0] == 1) {
                    // Every path that ends input first calls exit_check and hide_surface, then
                    // reports and stops.
                    PinPadHelper.getDevice(helper).exit_check();
                    PinPadHelper.getDevice(helper).hide_surface();
                    callback.onResult(-7004);
                    PinPadHelper.stopInput(helper);
                } else if (eventType[0] == 2 || eventType[0] == 3) {
                    // A null length list accepts Enter at any length; a non-null list that matches
                    // no length ignores Enter.
                    if (validLengths != null) {
                        for (int len : validLengths) {
                            if (len == PinPadHelper.getBuffer(helper).toByteArray().length) {
                                // entered length matches an allowed length
                            } else {
                                continue;
                            }
                            PinPadHelper.getDevice(helper).exit_check();
                            PinPadHelper.getDevice(helper).hide_surface();
                            LogUtils.debug("上报确认按键");
                            // An empty entry always ends as -7003, even when 0 is an allowed
                            // length.
                            if (PinPadHelper.getBuffer(helper).toByteArray().length <= 0) {
                                cancelled = true;
                            } else {
                                cancelled = false;
                            }
                            callback.onResult(cancelled ? -7003 : 0);
                            PinPadHelper.stopInput(helper);
                            return;
                        }
                        return;
                    }
                    PinPadHelper.getDevice(helper).exit_check();
                    PinPadHelper.getDevice(helper).hide_surface();
                    // no length constraint - accept immediately
                    if (PinPadHelper.getBuffer(helper).toByteArray().length <= 0) {
                        cancelled = true;
                    } else {
                        cancelled = false;
                    }
                    callback.onResult(cancelled ? -7003 : 0);
                    PinPadHelper.stopInput(helper);
                } else {
                    // unexpected event type
                    PinPadHelper.getDevice(helper).exit_check();
                    PinPadHelper.getDevice(helper).hide_surface();
                    callback.onResult(-7999);
                    PinPadHelper.stopInput(helper);
                }
            } else if (eventType[0] == 4) {
                // The device does not give the digit here, so the buffer holds one '*' per key and
                // only its length is meaningful.
                PinPadHelper.getBuffer(helper).append(42);
                callback.onKey((byte) 42);
            } else if (PinKeyboardClearModeEnum.BACKSPACE.equals(PinPadHelper.getClearMode(helper))) {
                PinPadHelper.getBuffer(helper).deleteLast();
                callback.onKey((byte) 8);
            } else {
                PinPadHelper.getBuffer(helper).clear();
                callback.onKey((byte) -2);
            }
        }
    }
}
