package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 打印结果回调
 */
public interface OnPrintListener {
    /**
     * @param retCode 0 成功；-1001 打印失败，-1004 打印机忙，-1005 缺纸，-1008 过热
     */
    void onPrintResult(int retCode);
}
