/*
 * Three print gray levels, identified only by name and ordinal.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 打印灰度
 */
public enum GrayLevelEnum {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2
}
