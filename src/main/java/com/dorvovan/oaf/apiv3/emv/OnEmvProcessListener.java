/*
 * Callbacks raised as the EMV process advances, from amount request through app selection, PIN
 * entry, certificate check and online processing, ending in onFinish with a retCode and result
 * entity.
 */
package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;

import java.util.List;

/**
 * EMV流程回调；每个请求由对应的 EmvHandler.onSet*Response 应答
 */
public interface OnEmvProcessListener {

    void onRequestAmount();

    void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect);

    void onConfirmEcSwitch();

    void onConfirmCardNo(CardInfoEntity cardInfo);

    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);

    void onCertVerify(String certName, String certInfo);

    void onOnlineProc();

    void onReadCardAgain();

    void onFinish(int retCode, EmvProcessResultEntity result);
}
