package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 加密或解密
 */
public enum CalcModeEnum {
    ENCRYPT,
    DECRYPT
}
