/*
 * Masks a mobile number for display through CommonUtil.maskPhone and turns null into an empty
 * string.
 */
package com.torvofen.app.util;

/**
 * 手机号显示
 */
public class PhoneUtil {

    /**
     * Hides the middle four digits, e.g. "13812345678" becomes "138****5678".
     */
    public static String formatMobile(String mobile) {
        return mobile == null ? "" : CommonUtil.maskPhone(mobile);
    }
}
