package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * The Interface CpuCardHandler
 * <p>
 * 描述：CPU卡处理接口类，用于处理CPU卡与POS间的交互
 * 使用示例如下：
 * //初始化IC卡
 * CPUCardHandler cpuCardHandler = deviceEngine.getCPUCardHandler(CardSlotTypeEnum.SAM1);
 * //上电
 * byte[] atr = new byte[64];
 * if (true == cpuCardHandler.powerOn(atr)) {
 * cpuCardHandler.powerOff();
 * }
 */
public interface CPUCardHandler {

    /**
     * cpu卡上电
     *
     * @param atr 存放复位信息
     * @return true 上电成功，false 上电失败
     */
    boolean powerOn(byte[] atr);

    /**
     * 是否有卡插入
     *
     * @return true 有卡插入，false 无卡插入
     */
    boolean active();

    /**
     * cpu卡下电
     */
    void powerOff();

    /**
     * 取卡操作
     *
     * @return true 取卡成功，false 取卡失败
     */
    boolean remove();

    /**
     * 交换APDU指令
     *
     * @param apdu APDU指令
     * @return 卡片响应数据
     */
    byte[] exchangeAPDUCmd(byte[] apdu);

    /**
     * 适用于身份证读取的接口，交换APDU指令
     *
     * @param data 指令内容
     * @return 卡片响应数据
     */
    byte[] exchangeAPDUCmdForIdentityCard(byte[] data);

    /**
     * 交换APDU指令
     *
     * @param apdu APDU指令
     * @return 指令执行结果
     */
    int exchangeAPDUCmd(APDUEntity apdu);
}
