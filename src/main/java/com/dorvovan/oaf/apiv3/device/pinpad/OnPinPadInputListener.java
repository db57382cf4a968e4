package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码键盘输入回调
 */
public interface OnPinPadInputListener {
    /**
     * @param retCode 0 成功，-7003 未输入，-7004 取消，-7009 超时，-7999 其它错误
     * @param data    PIN block 或输入的文本
     */
    void onInputResult(int retCode, byte[] data);

    /**
     * @param keyCode 按下的键（密码为'*'）
     */
    void onSendKey(byte keyCode);
}
