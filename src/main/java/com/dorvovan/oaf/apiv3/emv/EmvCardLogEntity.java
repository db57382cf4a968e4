/*
 * One card transaction log record, held in EmvProcessResultEntity's log list. All nine fields are
 * Strings set and read without parsing, so date, time, amount and code formats depend entirely on
 * whoever fills them.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 卡片交易日志
 */
public class EmvCardLogEntity {

    private String transDate;
    private String transTime;
    /**
     * amt and otherAmt are neither summed nor compared here; each is stored as its own text.
     */
    private String amt;
    private String otherAmt;
    /**
     * cntCode and curCode are separate strings, with no check that they agree.
     */
    private String cntCode;
    private String curCode;
    private String merName;
    private String serveType;
    /**
     * Kept as text, so leading zeros survive where a numeric field would drop them.
     */
    private String atc;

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

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getOtherAmt() {
        return otherAmt;
    }

    public void setOtherAmt(String otherAmt) {
        this.otherAmt = otherAmt;
    }

    public String getCntCode() {
        return cntCode;
    }

    public void setCntCode(String cntCode) {
        this.cntCode = cntCode;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getServeType() {
        return serveType;
    }

    public void setServeType(String serveType) {
        this.serveType = serveType;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }
}
