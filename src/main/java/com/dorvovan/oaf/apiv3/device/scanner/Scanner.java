package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 扫码器
 */
public interface Scanner {

    void initScanner(ScannerCfgEntity cfgEntity, OnScannerListener listener);

    /**
     * @param timeout 超时（秒）
     * @return 0 成功，否则错误
     */
    int startScan(int timeout, OnScannerListener listener);

    void stopScan();

    /**
     * 解码灰度图像
     *
     * @return 解码结果，失败为null
     */
    String decode(byte[] image, int width, int height);
}
