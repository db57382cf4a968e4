// Stand-in for the terminal driver's type A card info structure (com.xinguodu.ddiinterface.struct), filled by Ddi.ddi_rf_ioctl_picc_info.
package com.xinguodu.ddiinterface.struct;

public class StrPiccAInfo {
    private byte sak;
    private byte[] uid;
    private int uid_len;

    public byte getSak() {
        return sak;
    }

    public void setSak(byte sak) {
        this.sak = sak;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
        this.uid_len = uid == null ? 0 : uid.length;
    }

    public int getUid_len() {
        return uid_len;
    }
}
