package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.xinguodu.ddiinterface.Ddi;

/**
 * Reads the terminal's key serial number: the KSN of the first DUKPT key (group 0, index 0).
 */
class KsnReader {

    private KsnReader() {
    }

    /**
     * @return the KSN as hex, or null when no DUKPT key is loaded
     */
    static String read() {
        byte[] ksn = new byte[10];
        int[] counter = new int[1];
        Ddi.ddi_dukpt_open();
        int ret = Ddi.ddi_dukpt_getksn(0, 0, counter, ksn);
        Ddi.ddi_dukpt_close();
        return ret == 0 ? ByteUtils.byteArray2HexString(ksn) : null;
    }
}
