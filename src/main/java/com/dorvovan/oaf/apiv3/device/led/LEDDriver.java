package com.dorvovan.oaf.apiv3.device.led;

/**
 * LED指示灯
 */
public interface LEDDriver {
}
