package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 寻卡结果回调
 */
public interface OnCardInfoListener {
    /**
     * @param retCode  0 寻到卡，-3 超时
     * @param cardInfo 卡片信息
     */
    void onCardInfo(int retCode, CardInfoEntity cardInfo);

    /** 刷卡失败，寻卡继续 */
    void onSwipeIncorrect();

    /** 感应区内有多张卡，寻卡继续 */
    void onMultipleCards();
}
