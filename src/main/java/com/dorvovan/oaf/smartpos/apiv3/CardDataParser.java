/*
 * Static helpers that read fields from a track-2 string by finding the first separator, with a 'D'
 * in either case counted as '='. The expiry is the four characters after the separator and the
 * service code the next three. A chip is reported when the service code's first digit is 2 or 6.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

/**
 * 刷卡卡信息获取专用解析类
 */
public class CardDataParser {

    /**
     * 解析服务码
     */
    public static String parseServiceCode(String tk2) {
        if (TextUtils.isEmpty(tk2)) {
            return null;
        }

        int nIndex = tk2.toUpperCase().replaceAll("D", "=").indexOf('=');
        // Upper-casing and replacing keep the length, so nIndex indexes the original tk2, and
        // nIndex > 0 needs at least one character before the separator; for "1234D2512201" nIndex
        // is 4, so the service code is "201", the expiry "2512" and hasIcChip is true.
        if (nIndex > 0 && tk2.length() >= nIndex + 8) {
            return tk2.substring(nIndex + 5, nIndex + 8);
        }
        return null;
    }

    /**
     * 解析有效期
     */
    public static String parseExpiryDate(String tk2) {
        if (TextUtils.isEmpty(tk2)) {
            return null;
        }
        int nIndex = tk2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (nIndex > 0 && tk2.length() >= nIndex + 5) {
            return tk2.substring(nIndex + 1, nIndex + 5);
        }
        return null;
    }

    /**
     * 是否含有IC芯片
     */
    public static boolean hasIcChip(String tk2) {
        if (TextUtils.isEmpty(tk2)) {
            return false;
        }

        int nIndex = tk2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (nIndex > 0 && tk2.length() > nIndex + 5
                && (tk2.charAt(nIndex + 5) == '2' || tk2.charAt(nIndex + 5) == '6')) {
            return true;
        }
        return false;
    }
}
