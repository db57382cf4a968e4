/*
 * Two path constants for a contactless transaction.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 非接交易路径
 */
public enum EmvModeEnum {
    EMV,
    MSD
}
