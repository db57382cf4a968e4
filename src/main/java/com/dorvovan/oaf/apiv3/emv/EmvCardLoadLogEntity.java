/*
 * One load log record as plain strings, collected in EmvProcessResultEntity's load log list. Every
 * field is a String with no parsing or format check, so any value, including empty or null, is
 * kept exactly as set.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 卡片圈存日志
 */
public class EmvCardLoadLogEntity {

    /**
     * p1 and p2 are kept as given strings; no relation between them is enforced.
     */
    private String p1;
    private String p2;
    /**
     * before and after are stored independently; nothing here computes or checks the difference
     * between them.
     */
    private String before;
    private String after;
    private String transDate;
    private String transTime;
    private String cntCode;
    private String merName;
    private String atc;

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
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

    public String getCntCode() {
        return cntCode;
    }

    public void setCntCode(String cntCode) {
        this.cntCode = cntCode;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }
}
