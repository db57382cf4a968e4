package com.dorvovan.oaf.apiv3.device.beeper;

/**
 * 蜂鸣器
 */
public interface Beeper {
    /**
     * @param mSec 鸣叫时长（毫秒）
     */
    void beep(int mSec);
}
