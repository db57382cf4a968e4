/*
 * Three plain alignment constants, identified only by name and ordinal.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 对齐方式
 */
public enum AlignEnum {
    LEFT,
    CENTER,
    RIGHT
}
