/*
 * Input for one EMV transaction: channel, flow and algorithm choices, EC switches, the b9C byte,
 * amounts, and merchant, terminal and timing details. As a plain bean it stores every value
 * exactly as set; enums and strings start null and flags start false.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * EMV交易数据
 */
public class EmvTransDataEntity {

    private EmvChannelTypeEnum channelType;
    private EmvTransFlowEnum procType;
    private EmvAlgorithmTypeEnum algType;
    /**
     * supportEC, forceOnline and defaultEC are independent booleans; nothing here rejects
     * combinations such as forceOnline and defaultEC both being true.
     */
    private boolean supportEC;
    private boolean forceOnline;
    private boolean defaultEC;
    /**
     * A single raw byte that stays 0 when never set.
     */
    private byte b9C;
    /**
     * Stored as text, so leading zeros in a value like "000123" are kept.
     */
    private String traceNo;
    /**
     * Amounts are text, not numbers: nothing here parses, scales or checks the sign, so "1.00" and
     * "100" are both stored unchanged.
     */
    private String transAmt;
    private String cashbackAmt;
    /**
     * Date and time are separate strings with no format check.
     */
    private String transDate;
    private String transTime;
    private String merName;
    private String merId;
    private String termId;

    public EmvChannelTypeEnum getChannelType() {
        return channelType;
    }

    public void setChannelType(EmvChannelTypeEnum channelType) {
        this.channelType = channelType;
    }

    public EmvTransFlowEnum getProcType() {
        return procType;
    }

    public void setProcType(EmvTransFlowEnum procType) {
        this.procType = procType;
    }

    public EmvAlgorithmTypeEnum getAlgType() {
        return algType;
    }

    public void setAlgType(EmvAlgorithmTypeEnum algType) {
        this.algType = algType;
    }

    public boolean isSupportEC() {
        return supportEC;
    }

    public void setSupportEC(boolean supportEC) {
        this.supportEC = supportEC;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isDefaultEC() {
        return defaultEC;
    }

    public void setDefaultEC(boolean defaultEC) {
        this.defaultEC = defaultEC;
    }

    public byte getB9C() {
        return b9C;
    }

    public void setB9C(byte b9C) {
        this.b9C = b9C;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getCashbackAmt() {
        return cashbackAmt;
    }

    public void setCashbackAmt(String cashbackAmt) {
        this.cashbackAmt = cashbackAmt;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
