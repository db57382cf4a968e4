/*
 * Eight slot constants; a set of them selects where CardReader.searchCard looks.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 卡槽类型
 */
public enum CardSlotTypeEnum {
    ICC1,
    ICC2,
    ICC3,
    PSAM1,
    PSAM2,
    PSAM3,
    RF,
    SWIPE
}
