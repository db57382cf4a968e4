/*
 * Mutable holder for what a card search reports: the slot where a card was found, tk1 to tk3 each
 * with its own valid flag, card number, expiry, service code, an ICC flag, the contactless card
 * type and csn. Every field has a plain getter and setter with no checks, so references start null
 * and flags start false until a reader fills them.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 寻卡得到的卡片信息
 */
public class CardInfoEntity {

    private CardSlotTypeEnum cardExistslot;
    private String tk1;
    private String tk2;
    private String tk3;
    /**
     * The valid flags are independent of the tk strings: setting a string leaves its flag
     * unchanged, so whoever fills this must set both.
     */
    private boolean tk1Valid;
    private boolean tk2Valid;
    private boolean tk3Valid;
    private String cardNo;
    private String expiredDate;
    private String serviceCode;
    /**
     * Nothing here keeps ICC consistent with cardExistslot; for example, a SWIPE slot with ICC
     * true is accepted.
     */
    private boolean ICC;
    /**
     * Stays null unless set, and nothing here ties it to the RF slot.
     */
    private RfCardTypeEnum rfCardType;
    private String csn;

    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public void setCardExistslot(CardSlotTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public boolean isTk1Valid() {
        return tk1Valid;
    }

    public void setTk1Valid(boolean tk1Valid) {
        this.tk1Valid = tk1Valid;
    }

    public boolean isTk2Valid() {
        return tk2Valid;
    }

    public void setTk2Valid(boolean tk2Valid) {
        this.tk2Valid = tk2Valid;
    }

    public boolean isTk3Valid() {
        return tk3Valid;
    }

    public void setTk3Valid(boolean tk3Valid) {
        this.tk3Valid = tk3Valid;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean isICC() {
        return ICC;
    }

    public void setICC(boolean ICC) {
        this.ICC = ICC;
    }

    public RfCardTypeEnum getRfCardType() {
        return rfCardType;
    }

    public void setRfCardType(RfCardTypeEnum rfCardType) {
        this.rfCardType = rfCardType;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }
}
