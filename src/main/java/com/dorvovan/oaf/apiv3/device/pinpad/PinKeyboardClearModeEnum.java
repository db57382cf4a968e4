package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 清除键：清空全部或退格
 */
public enum PinKeyboardClearModeEnum {
    CLEAR,
    BACKSPACE
}
