package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * DUKPT请求/响应密钥
 */
public enum DukptKeyModeEnum {
    REQUEST,
    RESPONSE
}
