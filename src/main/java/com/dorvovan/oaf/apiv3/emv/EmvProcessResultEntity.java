/*
 * Result handed to OnEmvProcessListener.onFinish together with retCode. Byte-array fields and both
 * log lists are stored and returned by reference, with no copying or null checks, so a caller that
 * edits them edits the result itself.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * EMV流程结果
 */
public class EmvProcessResultEntity {

    private byte[] scriptResult;
    private byte[] currencyCode;
    /**
     * Balances and their currency codes come in two independent pairs; the second pair may be null
     * while the first is set.
     */
    private byte[] ecBalance;
    private byte[] secondCurrencyCode;
    private byte[] secondEcBalance;
    /**
     * Both lists start null, not empty, so check for null before iterating.
     */
    private List<EmvCardLogEntity> emvLog;
    private List<EmvCardLoadLogEntity> emvLoadLog;

    public byte[] getScriptResult() {
        return scriptResult;
    }

    public void setScriptResult(byte[] scriptResult) {
        this.scriptResult = scriptResult;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(byte[] currencyCode) {
        this.currencyCode = currencyCode;
    }

    public byte[] getEcBalance() {
        return ecBalance;
    }

    public void setEcBalance(byte[] ecBalance) {
        this.ecBalance = ecBalance;
    }

    public byte[] getSecondCurrencyCode() {
        return secondCurrencyCode;
    }

    public void setSecondCurrencyCode(byte[] secondCurrencyCode) {
        this.secondCurrencyCode = secondCurrencyCode;
    }

    public byte[] getSecondEcBalance() {
        return secondEcBalance;
    }

    public void setSecondEcBalance(byte[] secondEcBalance) {
        this.secondEcBalance = secondEcBalance;
    }

    public List<EmvCardLogEntity> getEmvLog() {
        return emvLog;
    }

    public void setEmvLog(List<EmvCardLogEntity> emvLog) {
        this.emvLog = emvLog;
    }

    public List<EmvCardLoadLogEntity> getEmvLoadLog() {
        return emvLoadLog;
    }

    public void setEmvLoadLog(List<EmvCardLoadLogEntity> emvLoadLog) {
        this.emvLoadLog = emvLoadLog;
    }
}
