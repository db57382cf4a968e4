/*
 * Names the four work key kinds; the constants carry no fields.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 工作密钥类型
 */
public enum WorkKeyTypeEnum {
    MACKEY,
    PINKEY,
    TDKEY,
    ENCRYPTIONKEY
}
