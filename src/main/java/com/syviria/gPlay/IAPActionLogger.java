/*
 * Reports billing step events to the JS layer through the ipaLog script callback, each as a JSON
 * object with action, des and errcode fields. Callers pass one of the static action codes, plus
 * optional details such as a product id or an error code.
 */
package com.syviria.gPlay;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;

public class IAPActionLogger {
    /**
     * In the action codes, the number groups a billing step and the letter suffix separates its
     * variants or outcomes, for example 4a/4b/4c for purchased, cancelled and error.
     */
    static final String reqServerOrderId = "1a";
    static final String reqServerOrderIdCacheToken = "1b";


    static final String serverOrderIdSuccess = "2a";
    static final String serverOrderIdFail = "2b";


    static final String launchBillingFlow = "3";


    static final String purchased = "4a";
    static final String userCanceled = "4b";
    static final String purchasedError = "4c";


    static final String reqConsume = "5";


    static final String reqVerifyWebServer = "7a";
    static final String reqVerifyWebServerCacheToken = "7b";
    static final String reqVerifyWebServerConsumeTimeout = "7c";


    // 消耗结果
    static final String consumeSuccess = "6a";
    static final String consumeFail = "6b";


    static final String verifyWebServerSuccess = "8a";
    //token原因失败
    static final String verifyWebServerFailToken = "8b";
    //网络原因失败
    static final String verifyWebServerFailNet = "8c";


    static final String CALLBACK_NAME = "ipaLog";

    /**
     * This field acts only as a switch: ipaLog sends nothing until initActivity sets it, and the
     * send itself goes through Utils without using it.
     */
    static AppActivity activity = null;

    public static void initActivity(AppActivity activity) {
        IAPActionLogger.activity = activity;

    }


    public static void ipaLog(String action, String des, String errcode) {
        // Any exception is caught and logged, so a reporting failure never propagates into the
        // billing code that called it.
        try {
            if (activity == null) return;
            // Null details are replaced by the placeholders "des" and "errcode", so the JSON
            // always carries three string fields.
            if (des == null) des = "des";
            if (errcode == null) errcode = "errcode";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", action);
            map.put("des", des);
            map.put("errcode", errcode);
            String json = Utils.map2json(map);
            Utils.onNativeCallScript(CALLBACK_NAME, json);
        } catch (Exception e) {
            Log.e("内购上报出错:", e.toString());

        }
    }
}
