package com.dorvovan.oaf.smartpos.apiv3.keystore.entry;

/**
 * Record of a plain key: the caller's index and the device slot it was written to.
 */
public class PlainKeyEntry {

    private final int index;
    private final int realIdx;

    public PlainKeyEntry(int index, int realIdx) {
        this.index = index;
        this.realIdx = realIdx;
    }

    public int getIndex() {
        return index;
    }

    public int getRealIdx() {
        return realIdx;
    }
}
