/*
 * Maps a Play Billing response code to its constant's name as a string, so the script can match
 * readable names such as "USER_CANCELED" instead of numbers.
 */
package com.syviria.beans;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * Names of Play Billing's response codes, as js receives them
 */
public class NativeMethodErrorCode {

    /**
     * Each case uses the library constant rather than a literal number. A code with no case, for
     * example 9, falls to default and returns its decimal text "9"; an unlisted negative code
     * keeps its minus sign, as in "-4".
     */
    public static String int2String(int code) {
        switch (code) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingResponseCode.OK:
                return "OK";
            case BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingResponseCode.ERROR:
                return "ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return Integer.toString(code);
        }
    }
}
