/*
 * Three flow constants, chosen through EmvTransDataEntity.procType.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易流程：简易流程、完整流程、快速支付
 */
public enum EmvTransFlowEnum {
    SIMPLE,
    FULL,
    QPASS
}
