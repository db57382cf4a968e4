/*
 * Two channel constants, read from EmvTransDataEntity.channelType.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易通道：接触式IC卡或非接卡
 */
public enum EmvChannelTypeEnum {
    FROM_ICC,
    FROM_PICC
}
