/*
 * One candidate application as offered to OnEmvProcessListener.onSelApp alongside the name list.
 * The byte arrays are stored and returned by reference, not copied, so later changes by either
 * side show through; priority and icti are single raw bytes.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 候选应用信息
 */
public class CandidateAppInfoEntity {

    private byte[] aid;
    private byte[] preferName;
    private byte priority;
    private byte[] langPrefer;
    private byte icti;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public byte[] getPreferName() {
        return preferName;
    }

    public void setPreferName(byte[] preferName) {
        this.preferName = preferName;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public byte[] getLangPrefer() {
        return langPrefer;
    }

    public void setLangPrefer(byte[] langPrefer) {
        this.langPrefer = langPrefer;
    }

    public byte getIcti() {
        return icti;
    }

    public void setIcti(byte icti) {
        this.icti = icti;
    }
}
