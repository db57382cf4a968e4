/*
 * Two constants naming where a TLV value is read from.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * TLV数据来源
 */
public enum EmvDataSourceEnum {
    FROM_KERNEL,
    FROM_CARD
}
