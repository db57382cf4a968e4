/*
 * Sounds the beeper for the given number of milliseconds through a single Ddi native call.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.xinguodu.ddiinterface.Ddi;

class BeeperImpl implements Beeper {

    @Override
    public void beep(int mSec) {
        // A missing native method or library is logged, not thrown, so the beep call never fails
        // the caller.
        try {
            Ddi.ddi_sys_set_beep(mSec);
        } catch (final Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
