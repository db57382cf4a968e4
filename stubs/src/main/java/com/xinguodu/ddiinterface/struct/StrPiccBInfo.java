// Stand-in for the terminal driver's type B card info structure (com.xinguodu.ddiinterface.struct), filled by Ddi.ddi_rf_ioctl_picc_info.
package com.xinguodu.ddiinterface.struct;

public class StrPiccBInfo {
    private byte[] atqb;
    private int atqb_len;

    public byte[] getAtqb() {
        return atqb;
    }

    public void setAtqb(byte[] atqb) {
        this.atqb = atqb;
        this.atqb_len = atqb == null ? 0 : atqb.length;
    }

    public int getAtqb_len() {
        return atqb_len;
    }
}
