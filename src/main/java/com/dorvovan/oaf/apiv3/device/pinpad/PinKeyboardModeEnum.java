package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码键盘数字排列：随机或固定
 */
public enum PinKeyboardModeEnum {
    RANDOM,
    FIXED
}
