/*
 * Nine contactless card kinds, reported through CardInfoEntity and CardReader.getRfCardType.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 非接卡类型
 */
public enum RfCardTypeEnum {
    TYPE_A_CPU,
    TYPE_B_CPU,
    S50,
    S70,
    S50_PRO,
    S70_PRO,
    ULTRALIGHT,
    FELICA,
    MEMORY_OTHER
}
