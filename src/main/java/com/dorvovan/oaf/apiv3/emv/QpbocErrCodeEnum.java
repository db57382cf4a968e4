/*
 * Because ordinals mirror kernel error codes, inserting or reordering constants changes the
 * mapping.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * qPBOC错误原因，按内核错误码的序号排列
 */
public enum QpbocErrCodeEnum {
    NONE,
    USE_CONTACT,
    CARD_EXPIRED,
    CARD_IN_BLACKLIST,
    BALANCE_INSUFFICIENT,
    AMOUNT_OVER_LIMIT,
    TRANS_DECLINED,
    TRANS_TERMINATED,
    OTHER
}
