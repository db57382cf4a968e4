package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 使用整个密钥或其左/右半部分
 */
public enum DesKeyModeEnum {
    KEY_ALL,
    KEY_FIRST,
    KEY_LAST
}
