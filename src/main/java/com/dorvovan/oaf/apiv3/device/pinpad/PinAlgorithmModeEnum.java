package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * PIN block格式
 */
public enum PinAlgorithmModeEnum {
    ISO9564FMT0
}
