package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 扫码回调
 */
public interface OnScannerListener {
    /**
     * @param retCode 0 初始化成功，-1 失败
     */
    void onInitResult(int retCode);

    /**
     * @param retCode 0 成功，-2001 超时，其它失败
     * @param data    扫码结果
     */
    void onScannerResult(int retCode, String data);
}
