package com.dorvovan.libpboc.callback;

/**
 * 待确认的卡号
 */
public class ConfirmCardNoInfo {

    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
