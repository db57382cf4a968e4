package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1卡操作
 */
public interface M1CardHandler {
}
