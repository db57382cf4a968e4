/*
 * Nine barcode symbologies as bare constants with no per-format settings.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 条码格式
 */
public enum BarcodeFormatEnum {
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    EAN_8,
    EAN_13,
    UPC_A,
    UPC_E,
    ITF
}
