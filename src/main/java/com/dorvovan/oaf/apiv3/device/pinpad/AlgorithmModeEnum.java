package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密钥算法
 */
public enum AlgorithmModeEnum {
    DES,
    SM4,
    DUKPT
}
