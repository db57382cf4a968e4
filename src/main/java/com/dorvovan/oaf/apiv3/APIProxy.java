package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.smartpos.apiv3.DeviceEngineImpl;

/**
 * 设备引擎入口
 */
public class APIProxy {

    private static DeviceEngine deviceEngine;

    private APIProxy() {
    }

    /**
     * 获取设备引擎；所有调用方共用一个实例
     */
    public static synchronized DeviceEngine getDeviceEngine() {
        if (deviceEngine == null) {
            deviceEngine = new DeviceEngineImpl();
        }
        return deviceEngine;
    }
}
