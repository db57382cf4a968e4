package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * EMV流程处理器
 */
public interface EmvHandler {
    /**
     * 初始化终端配置
     *
     * @param config 配置数据
     * @return 执行结果
     */
    int initTermConfig(byte[] config);

    /**
     * 持卡人确认卡号回调
     *
     * @param confirmed true:确认卡号继续 false:卡号有误，终止交易
     */
    void onSetConfirmCardNoResponse(boolean confirmed);

    /**
     * 获取已设置的CAPK数量
     *
     * @return CAPK数量
     */
    int getCapkListNum();

    /**
     * 设置CAPK列表
     *
     * @param capkList CAPK列表
     * @return 执行结果
     */
    int setCAPKList(List<byte[]> capkList);

    /**
     * 获取已设置的AID数量
     *
     * @return AID数量
     */
    int getAidListNum();

    /**
     * 设置AID参数列表
     *
     * @param aidList AID列表
     * @return 执行结果
     */

    int setAidParaList(List<byte[]> aidList);

    /**
     * 获取电子现金余额
     *
     * @param channelType 交易通道
     * @param listener {@link OnEmvProcessListener}
     * @return 执行结果
     */

    int emvGetEcBalance(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);

    /**
     * 删除所有CAPK
     */
    void delAllCapk();

    /**
     * 获取卡片交易日志
     *
     * @param channelType 交易通道
     * @param listener {@link OnEmvProcessListener}
     * @return 执行结果
     */
    int getEmvCardLog(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);

    /**
     * 清除日志
     */
    int clearLog();

    /**
     * 持卡人确认电子现金回调
     *
     * @param confirmed true:确认电子现金继续 false:电子现金确认有误，终止交易
     */
    void onSetConfirmEcSwitchResponse(boolean confirmed);

    /**
     * 输入持卡人密码回调
     *
     * @param retCode       密码输入成功失败
     * @param isOnlinePin   true:联机PIN false:脱机PIN
     */
    public void onSetPinInputResponse(boolean retCode, boolean isOnlinePin);

    /**
     * 用户确认金额回调
     *
     * @param retAmount 确认金额
     */
    void onSetRequestAmountResponse(String retAmount);

    /**
     * 重读IC/磁条卡回调
     *
     * @param retCode 是否发起重读卡操作
     */
    void onSetReadCardAgainResponse(boolean retCode);

    /**
     * 选择应用索引AID回调
     *
     * @param appCandIdx 选择应用索引
     */
    void onSetSelAppResponse(int appCandIdx);

    /**
     * 证书确认结果回调
     *
     * @param retCode true:证书确认成功 false:证书确认失败
     */
    void onSetCertVerifyResponse(boolean retCode);

    /**
     * 联机处理结果回调
     *
     * @param onlineRetCode 联机结果
     * @param emvOnlineRspData 联机响应数据
     */
    void onSetOnlineProcResponse(int onlineRetCode, EmvOnlineResultEntity emvOnlineRspData);

    /**
     * 设置CL参数
     *
     * @param limits List{@link DynamicReaderLimitEntity}
     */
    int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> limits);

    /**
     * 删除某个AID
     *
     * @param delAid 要删除的AID byte[]的形式
     * @return  true:删除成功 false:删除失败
     */
    boolean delOneAid(byte[] delAid);

    /**
     * 删除所有AID
     */
    void delAllAid();

    /**
     * 删除某个公钥
     *
     * @param rid
     * @param keyId
     * @return true 删除成功。 false删除失败
     */
    boolean delOneCapk(byte[] rid, int keyId);

    /**
     * 打开或关闭EMV调试信息
     *
     * @param flag false close EMV debug info
     *             true open EMV debug info
     */
    void emvDebugLog(boolean flag);

    /**
     * 获取指定tag的数据
     *
     * @param tags tags to query
     * @return String  like 9F26026B3EEB79599EC58203000000
     */
    String getTlvByTags(String[] tags);

    /**
     * 设置Tag数据
     *
     * @param tags tags IN: tag数组
     * @param values data IN:  值数组
     * @return 执行结果
     */
    int setTlv(byte[] tags, byte[] values);

    /**
     * 获取Tag报文
     *
     * @param tags 需要获取报文tag
     * @param source IN:属于哪个模块
     * @return tlv
     */
    byte[] getTlv(byte[] tags, EmvDataSourceEnum source);

    /**
     * 执行EMV流程
     *
     * @param transData
     * @param listener
     * @return
     */
    int emvProcess(EmvTransDataEntity transData, OnEmvProcessListener listener);

    /**
     * 取消EMV流程
     */
    void emvProcessCancel();

    /**
     * 获取非接模式
     *
     * @return {@link EmvModeEnum}
     */
    EmvModeEnum getEmvContectLessMode();

    /**
     * 获取圈存日志
     *
     * @param channelType 交易通道
     * @param listener {@link OnEmvProcessListener}
     * @return 执行结果
     */
    int getEmvCardLoadLog(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);

    /**
     * 获取QPBOC错误码
     *
     * @return {@link QpbocErrCodeEnum}
     */
    QpbocErrCodeEnum getQPBOCErrCode();
}
