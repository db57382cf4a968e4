/*
 * Carries one set of limit checks for a program id: three check flags, each paired with a
 * byte-array limit, plus status, zero-amount and DRL support switches. All setters store values as
 * given, and arrays are kept by reference, so later edits by the caller change the stored limit.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 动态读卡器限额(DRL)参数
 */
public class DynamicReaderLimitEntity {

    /**
     * Starts null, and no length is enforced.
     */
    private byte[] appProgID;
    private boolean statusCheck;
    private boolean authOfZeroCheck;
    /**
     * An int with no range check; nothing links it to authOfZeroCheck, so it is stored even when
     * that flag is false.
     */
    private int authOfZeroCheckOption;
    /**
     * Each of these three flags is independent of its matching limit array below; a flag may be
     * true while its array is still null.
     */
    private boolean readerContactlessTransLimitCheck;
    private boolean readerCVMReqLimitCheck;
    private boolean readerContactlessFloorLimitCheck;
    /**
     * Setting drlSupport neither enables nor clears the other flags; each one is read on its own.
     */
    private boolean drlSupport;
    /**
     * Raw bytes with no length or encoding check; the getter returns the same array instance that
     * was set.
     */
    private byte[] readerContactlessTransLimit;
    private byte[] readerCVMReqLimit;
    private byte[] readerContactlessFloorLimit;

    public byte[] getAppProgID() {
        return appProgID;
    }

    public void setAppProgID(byte[] appProgID) {
        this.appProgID = appProgID;
    }

    public boolean isStatusCheck() {
        return statusCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }

    public boolean isAuthOfZeroCheck() {
        return authOfZeroCheck;
    }

    public void setAuthOfZeroCheck(boolean authOfZeroCheck) {
        this.authOfZeroCheck = authOfZeroCheck;
    }

    public int getAuthOfZeroCheckOption() {
        return authOfZeroCheckOption;
    }

    public void setAuthOfZeroCheckOption(int authOfZeroCheckOption) {
        this.authOfZeroCheckOption = authOfZeroCheckOption;
    }

    public boolean isReaderContactlessTransLimitCheck() {
        return readerContactlessTransLimitCheck;
    }

    public void setReaderContactlessTransLimitCheck(boolean readerContactlessTransLimitCheck) {
        this.readerContactlessTransLimitCheck = readerContactlessTransLimitCheck;
    }

    public boolean isReaderCVMReqLimitCheck() {
        return readerCVMReqLimitCheck;
    }

    public void setReaderCVMReqLimitCheck(boolean readerCVMReqLimitCheck) {
        this.readerCVMReqLimitCheck = readerCVMReqLimitCheck;
    }

    public boolean isReaderContactlessFloorLimitCheck() {
        return readerContactlessFloorLimitCheck;
    }

    public void setReaderContactlessFloorLimitCheck(boolean readerContactlessFloorLimitCheck) {
        this.readerContactlessFloorLimitCheck = readerContactlessFloorLimitCheck;
    }

    public boolean isDrlSupport() {
        return drlSupport;
    }

    public void setDrlSupport(boolean drlSupport) {
        this.drlSupport = drlSupport;
    }

    public byte[] getReaderContactlessTransLimit() {
        return readerContactlessTransLimit;
    }

    public void setReaderContactlessTransLimit(byte[] readerContactlessTransLimit) {
        this.readerContactlessTransLimit = readerContactlessTransLimit;
    }

    public byte[] getReaderCVMReqLimit() {
        return readerCVMReqLimit;
    }

    public void setReaderCVMReqLimit(byte[] readerCVMReqLimit) {
        this.readerCVMReqLimit = readerCVMReqLimit;
    }

    public byte[] getReaderContactlessFloorLimit() {
        return readerContactlessFloorLimit;
    }

    public void setReaderContactlessFloorLimit(byte[] readerContactlessFloorLimit) {
        this.readerContactlessFloorLimit = readerContactlessFloorLimit;
    }
}
