/*
 * Two constants choosing the offline authentication algorithm family.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 脱机数据认证算法：国际算法或国密算法
 */
public enum EmvAlgorithmTypeEnum {
    RSA,
    SM2
}
