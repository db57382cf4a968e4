package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * DUKPT注入密钥类型：BDK或初始密钥IPEK
 */
public enum DukptKeyTypeEnum {
    BDK,
    IPEK
}
