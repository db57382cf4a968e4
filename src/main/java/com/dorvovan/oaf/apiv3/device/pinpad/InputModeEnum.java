package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 文本输入模式：明文或密码（回显*）
 */
public enum InputModeEnum {
    NORMAL,
    PASSWORD
}
