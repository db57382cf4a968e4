package com.dorvovan.oaf.smartpos.apiv3.keystore.entry;

/**
 * Record of a master key: the caller's index, the device slot it was written to, its key area,
 * and the device slots of the work keys written under it (-1 while absent).
 */
public class KeyEntry implements Cloneable {

    private final int index;
    private final int realMKeyIdx;
    private final int mKeyType;
    private int takIdx = -1;
    private int tpkIdx = -1;
    private int tdkIdx = -1;
    private int tekIdx = -1;

    public KeyEntry(int index, int realMKeyIdx, int mKeyType) {
        this.index = index;
        this.realMKeyIdx = realMKeyIdx;
        this.mKeyType = mKeyType;
    }

    public int getIndex() {
        return index;
    }

    public int getRealMKeyIdx() {
        return realMKeyIdx;
    }

    public int getMKeyType() {
        return mKeyType;
    }

    public int getTakIdx() {
        return takIdx;
    }

    public void setTakIdx(int takIdx) {
        this.takIdx = takIdx;
    }

    public int getTpkIdx() {
        return tpkIdx;
    }

    public void setTpkIdx(int tpkIdx) {
        this.tpkIdx = tpkIdx;
    }

    public int getTdkIdx() {
        return tdkIdx;
    }

    public void setTdkIdx(int tdkIdx) {
        this.tdkIdx = tdkIdx;
    }

    public int getTekIdx() {
        return tekIdx;
    }

    public void setTekIdx(int tekIdx) {
        this.tekIdx = tekIdx;
    }

    @Override
    public KeyEntry clone() {
        try {
            return (KeyEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
