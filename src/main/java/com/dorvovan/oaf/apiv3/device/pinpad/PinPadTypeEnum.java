package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码键盘类型
 */
public enum PinPadTypeEnum {
    INTERNAL
}
