package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 分组模式
 */
public enum DesAlgorithmModeEnum {
    ECB,
    CBC
}
