package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/**
 * 读卡器
 */
public interface CardReader {
    /**
     * 在指定卡槽寻卡，结果通过listener返回
     *
     * @param slotTypes 卡槽
     * @param timeout   超时（秒），0 不超时
     * @return 0 已开始，-2 参数错误，-1 失败
     */
    int searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeout, OnCardInfoListener listener);

    void stopSearch();

    void open(CardSlotTypeEnum slotType);

    void close(CardSlotTypeEnum slotType);

    boolean isCardExist(CardSlotTypeEnum slotType);

    RfCardTypeEnum getRfCardType(CardSlotTypeEnum slotType);

    void setETU(CardSlotTypeEnum slotType, int etu);
}
