package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * 串口
 */
public interface SerialPortDriver {
}
