package com.dorvovan.oaf.apiv3;

/**
 * 应用安装/卸载结果回调
 */
public interface OnAppOperatListener {
    /**
     * @param ret 0 成功，-1 失败
     */
    void onOperatResult(int ret);
}
