package com.dorvovan.libpboc.callback;

/**
 * 输入PIN请求
 */
public class InputPwdInfo {

    private String amount;
    private int pinTryCount;
    private int iccEncryptWay;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }

    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }
}
