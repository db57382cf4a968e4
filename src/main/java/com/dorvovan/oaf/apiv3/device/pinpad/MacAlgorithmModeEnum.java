package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * MAC算法
 */
public enum MacAlgorithmModeEnum {
    ECB,
    CBC,
    X919,
    MAC9606
}
