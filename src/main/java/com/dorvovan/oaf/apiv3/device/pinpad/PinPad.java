package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码键盘：密钥管理、加解密、MAC与PIN输入
 */
public interface PinPad {

    int initPinPad(PinPadTypeEnum pinPadType);

    int writeMKey(int mKeyIdx, byte[] keyData, int keyDataLen);

    /** 用已有主密钥decMKeyIdx解密后写入主密钥 */
    int writeMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int decMKeyIdx);

    int writeMkeyByTek(int mKeyIdx, byte[] keyData, int keyDataLen, int tekIdx);

    /** 通过串口接收并写入主密钥 */
    int loadKeyByCom(int baudRate, int timeout);

    void cancelLoadKey();

    int writeWKey(int mKeyIdx, WorkKeyTypeEnum keyType, byte[] keyData, int keyDataLen);

    int writePlainKey(int idx, byte[] plainKey, int keyLen);

    byte[] calcWKeyKCV(int mKeyIdx, WorkKeyTypeEnum keyType);

    byte[] calcByWKey(int mKeyIdx, WorkKeyTypeEnum keyType, byte[] data, int dataLen, CalcModeEnum calcMode);

    byte[] calcByAuk(int aukIdx, byte[] data, int dataLen, DesKeyModeEnum keyMode, CalcModeEnum calcMode);

    byte[] desByWKey(int mKeyIdx, WorkKeyTypeEnum keyType, byte[] data, int dataLen, DesKeyModeEnum keyMode, CalcModeEnum calcMode);

    byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macMode, byte[] data);

    byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macMode, DesKeyModeEnum keyMode, byte[] data);

    byte[] calcMac(int dukptIdx, MacAlgorithmModeEnum macMode, DukptKeyModeEnum keyMode, byte[] data);

    byte[] desByPlainKey(int idx, byte[] data, int dataLen, DesKeyModeEnum keyMode, CalcModeEnum calcMode);

    byte[] encryptByMKey(int mKeyIdx, byte[] data, int dataLen);

    boolean deleteMKey(int mKeyIdx);

    boolean isKeyExist(int mKeyIdx);

    boolean isKeyExist(int mKeyIdx, WorkKeyTypeEnum keyType);

    boolean format();

    int inputText(int keyCount, OnPinPadInputListener listener, InputModeEnum mode);

    /**
     * 设置自定义密码键盘布局
     *
     * @return 键盘上数字的排列
     */
    byte[] setPinpadLayout(PinpadLayoutEntity layout);

    int inputOnlinePin(int[] pinLens, int timeout, byte[] pan, int tpkIdx, PinAlgorithmModeEnum pinMode, OnPinPadInputListener listener);

    int inputOfflinePin(int[] pinLens, int timeout, OnPinPadInputListener listener);

    boolean isInputting();

    boolean cancelInput();

    byte[] encryptTrackData(int mKeyIdx, byte[] trackData, int len);

    void setAlgorithmMode(AlgorithmModeEnum algorithmMode);

    void setPinKeyboardMode(PinKeyboardModeEnum keyboardMode);

    void setPinKeyboardClearMode(PinKeyboardClearModeEnum clearMode);

    int dukptKeyInject(int dukptIdx, DukptKeyTypeEnum keyType, byte[] keyData, int keyDataLen, byte[] ksn);

    void dukptKsnIncrease(int dukptIdx);

    byte[] dukptCurrentKsn(int dukptIdx);

    byte[] dukptEncrypt(int dukptIdx, DukptKeyModeEnum keyMode, byte[] data, int dataLen);

    byte[] dukptEncrypt(int dukptIdx, DukptKeyModeEnum keyMode, byte[] data, int dataLen, DesAlgorithmModeEnum desMode, byte[] iv);
}
