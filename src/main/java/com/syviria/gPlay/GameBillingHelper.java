/*
 * Bridges the game's JavaScript layer to Google Play Billing: JS-facing methods parse JSON
 * requests and pass them to BillingManager, and the BillingUpdatesListener callbacks turn results
 * into CallJsUtils.onNativeCallScript calls of (channel, status, payload). A normal purchase runs
 * purchaseSku, then onPurchasesSuccess, which consumes each purchase, then onConsumeFinished,
 * which reports on channel 3. The recovery path sends pending tokens to JS from
 * onCacheVerifyPurchaseToken on channel 4; JS returns them with order ids to
 * verifyCachePurchaseToken, and onConsumeFinished reports those on channel 5. The only mutable
 * state is serviceOrderId, written by purchaseSku and read by onPurchasesSuccess. Status 0 marks
 * success on every channel; other statuses carry an error string or JSON.
 */
package com.syviria.gPlay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syviria.beans.IAPTokenInfo;
import com.syviria.beans.IAPTokenListInfo;
import com.syviria.beans.IAProductInfo;
import com.syviria.beans.IAProductListInfo;
import com.syviria.beans.NativeMethodErrorCode;
import com.syviria.myTools.CallJsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// js callback channels: 2 query products, 3 pay, 4 cached tokens, 5 consume of cached tokens
public class GameBillingHelper implements BillingUpdatesListener {
    final String TAG = "GameBillingHelper+js";
    private final AppActivity activity;

    private final BillingManager billingManager;

    public GameBillingHelper(AppActivity activity) {
        Log.i(TAG, "GameBillingHelper: 初始化");
        this.activity = activity;
        // The manager gets this object as its listener, so every billing callback below arrives on
        // this instance.
        this.billingManager = new BillingManager(activity, this);
    }

    public void destroy() {
        if (billingManager != null) billingManager.destroy();
    }

    public void resume() {

    }

    //request from js
    public void checkCachePurchaseToken() {
        // The pending purchases come back asynchronously through the cache-token callback,
        // onCacheVerifyPurchaseToken, not as a return value.
        billingManager.queryCachePurchases();
    }

    // request from js
    public void querySkuDetails(String querySkuDetailsJSON) {
        // Only BILLING_UNAVAILABLE fails fast here, with status 3 on channel 2; any other client
        // state still goes on to the query, and its outcome arrives in onQuerySkuDetailsFinished.
        int clientResponseCode = billingManager.getBillingClientResponseCode();
        if (clientResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            String errorString = NativeMethodErrorCode.int2String(clientResponseCode);
            CallJsUtils.onNativeCallScript(activity, 2, 3, errorString);
            return;
        }
        Log.i(TAG, "querySkuDetailsJSON字符串" + querySkuDetailsJSON);
        try {
            // Expects {"skuList":["id1","id2"]}. A missing key or a non-string entry lands in the
            // catch and reports DEVELOPER_ERROR on channel 2.
            JSONObject skuListJson = new JSONObject(querySkuDetailsJSON);
            JSONArray skuListArray = skuListJson.getJSONArray("skuList");
            List<String> listSku = new ArrayList<>();
            for (int i = 0; i < skuListArray.length(); i++) {

                String productId = skuListArray.getString(i);
                listSku.add(productId);
                Log.i(TAG, "querySkuDetails: 请求商品" + productId);

            }
            // The list keeps the JS order and any duplicates, and an empty skuList still triggers
            // a query.
            billingManager.querySkuDetailsAsync(listSku);
        } catch (JSONException e) {
            Log.e(TAG, "querySkuDetails: json解析出错了", e);
            String errorString = NativeMethodErrorCode.int2String(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
            CallJsUtils.onNativeCallScript(activity, 2, 3, errorString);

        }
    }


    // request from js
    private String serviceOrderId = null;

    public void purchaseSku(String skuId, String serviceOrderId) {

        Log.i(TAG, "请求购买商品skuId: " + skuId + "serviceOrderId:" + serviceOrderId);
        // Only one order id is held. A second purchaseSku before the first completes overwrites
        // it, and onPurchasesSuccess pairs every purchase in its list with whatever value is
        // stored at that moment. This class never clears the field.
        this.serviceOrderId = serviceOrderId;
        billingManager.handlePurchase(skuId);
    }


    @Override
    public void onPurchasesSuccess(List<Purchase> purchaseList) {
        // An empty list reports nothing to JS.
        if (purchaseList.size() <= 0) return;
        for (Purchase p : purchaseList) {
            String skuID = p.getSku();
            String token = p.getPurchaseToken();
            // Without an order id, the first purchase reports status 5 on channel 3, and the
            // return skips any remaining purchases, leaving them unconsumed.
            if (serviceOrderId == null) {
                Log.e(TAG, "购买商品成功事件: 没有订单号 skuID:" + skuID);
                CallJsUtils.onNativeCallScript(activity, 3, 5, "service orderID lose");
                return;
            } else {
                // The consume is started with byCacheList false, so onConsumeFinished reports its
                // outcome on channel 3 along with this order id.
                IAPActionLogger.ipaLog(IAPActionLogger.purchased, p.getSku(), null);
                //在购买过程中 需要 实现消费型商品  消费商品
                billingManager.purConsumeAsync(skuID, token, serviceOrderId, false);
            }

        }
    }

    @Override
    public void onPurchasesCancel() {
        Log.i(TAG, "商品交易用户取消了");
        IAPActionLogger.ipaLog(IAPActionLogger.userCanceled, null, null);
        // A cancel gets its own status 4 on channel 3, unlike other purchase failures, which use
        // status 5.
        String error = NativeMethodErrorCode.int2String(BillingClient.BillingResponseCode.USER_CANCELED);
        CallJsUtils.onNativeCallScript(activity, 3, 4, error);
    }

    @Override
    public void onPurchasesError(int errorCode) {
        Log.e(TAG, "商品交易出错了");
        IAPActionLogger.ipaLog(IAPActionLogger.purchasedError, null, null);
        // The Play response code is converted to text with int2String, the same form used for
        // query errors.
        String error = NativeMethodErrorCode.int2String(errorCode);
        CallJsUtils.onNativeCallScript(activity, 3, 5, error);

    }

    //查询商品 结果call back
    @Override
    public void onQuerySkuDetailsFinished(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Null input reports the literal "500" rather than an int2String code.
        if (skuDetailsList == null || billingResult == null) {
            Log.e(TAG, "查询商品失败 返回数据为null ");
            CallJsUtils.onNativeCallScript(activity, 2, 3, "500");
            return;
        }


        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            IAProductListInfo productListInfo = new IAProductListInfo();

            // Each SkuDetails maps one-to-one to an IAProductInfo, and the whole list goes to JS
            // as a single JSON string with status 0.
            for (SkuDetails details : skuDetailsList) {

                String productId = details.getSku();
                String description = details.getDescription();
                String title = details.getTitle();
                String originalPrice = details.getOriginalPrice();
                String price = details.getPrice();
                IAProductInfo productInfo = new IAProductInfo(productId, description, title, originalPrice, price);

                productListInfo.add(productInfo);

            }
            String productListInfoJson = productListInfo.object2Jsonstr();
            Log.i(TAG, " 通知js 查询商品信息成功:" + productListInfoJson);
            CallJsUtils.onNativeCallScript(activity, 2, 0, productListInfoJson);


        } else {
            Log.e(TAG, "查询商品失败: " + billingResult.getResponseCode());

            // Any non-OK response code, including USER_CANCELED, ends up here as status 3.
            String errorString = NativeMethodErrorCode.int2String(billingResult.getResponseCode());
            CallJsUtils.onNativeCallScript(activity, 2, 3, errorString);
        }


    }

    // called when a consume started by onPurchasesSuccess or verifyCachePurchaseToken finishes
    @Override
    public void onConsumeFinished(String productId, String purchaseToken, int responseCode, boolean byCacheList, String orderId) {
        // byCacheList selects the channel. True (from verifyCachePurchaseToken) reports on 5, and
        // false (from onPurchasesSuccess) reports on 3; the status codes differ per channel as
        // well.
        String packName = activity.getPackageName();
        if (byCacheList) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {

                IAPTokenInfo tokenInfo = new IAPTokenInfo(packName, productId, purchaseToken, orderId);
                String tokenInfoJson = tokenInfo.object2Jsonstr();
                IAPActionLogger.ipaLog(IAPActionLogger.consumeSuccess, productId, null);
                Log.i(TAG, "消耗型商品购买确认事件 缓存订单:确认消耗成功 丢给js:" + tokenInfoJson);
                CallJsUtils.onNativeCallScript(activity, 5, 0, tokenInfoJson);

            } else {


                // Failure payloads are the raw numeric code as text, for example "-3" for
                // SERVICE_TIMEOUT, not the int2String form.
                String errorCode = Integer.toString(responseCode);
                // 缓存订单 确认消耗超时或服务断开
                if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    Log.i(TAG, "缓存订单 消耗商品超时了: " + productId);
                    // Timeouts and disconnects get status 66 and a JSON object with the package
                    // name, order id, product id, token and numeric code, giving JS the full
                    // purchase data instead of only a code.
                    Map<String, Object> errorMap = new HashMap<String, Object>();
                    errorMap.put("packName", packName);
                    errorMap.put("serviceOrderId", orderId);
                    errorMap.put("productId", productId);

                    errorMap.put("purchaseToken", purchaseToken);
                    errorMap.put("errorCode", responseCode);
                    String errorMapJson = Utils.map2json(errorMap);


                    CallJsUtils.onNativeCallScript(activity, 5, 66, errorMapJson);
                } else {
                    Log.i(TAG, "消耗型商品购买确认事件 缓存订单:确认消耗出错:" + errorCode);
                    // Any other failure sends status 6 with only the code string.
                    CallJsUtils.onNativeCallScript(activity, 5, 6, errorCode);


                }
                // Both failure kinds are logged, with the code text as errcode.
                IAPActionLogger.ipaLog(IAPActionLogger.consumeFail, productId, errorCode);
            }
        } else {
            if (responseCode == BillingClient.BillingResponseCode.OK) {

                IAPTokenInfo tokenInfo = new IAPTokenInfo(packName, productId, purchaseToken, orderId);
                String tokenInfoJson = tokenInfo.object2Jsonstr();

                Log.i(TAG, "消耗型商品购买确认事件 普通订单:确认消耗成功 丢给js:" + tokenInfoJson);
                IAPActionLogger.ipaLog(IAPActionLogger.consumeSuccess, productId, null);
                CallJsUtils.onNativeCallScript(activity, 3, 0, tokenInfoJson);
            } else {
                String errorCode = Integer.toString(responseCode);
                // 普通订单 确认消耗超时或服务断开
                if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    Log.i(TAG, "普通订单 消耗商品超时了: " + productId);
                    // The same map as in the cached branch, but sent as status 55 on channel 3.
                    Map<String, Object> errorMap = new HashMap<String, Object>();
                    errorMap.put("packName", packName);
                    errorMap.put("serviceOrderId", orderId);
                    errorMap.put("productId", productId);

                    errorMap.put("purchaseToken", purchaseToken);
                    errorMap.put("errorCode", responseCode);
                    String errorMapJson = Utils.map2json(errorMap);


                    CallJsUtils.onNativeCallScript(activity, 3, 55, errorMapJson);

                } else {
                    Log.i(TAG, "消耗型商品购买确认事件 普通订单:确认消耗出错 丢给js:" + errorCode);
                    // Status 5 is shared with the missing-order-id and purchase-error reports on
                    // this channel.
                    CallJsUtils.onNativeCallScript(activity, 3, 5, errorCode);
                }

                IAPActionLogger.ipaLog(IAPActionLogger.consumeFail, productId, errorCode);
            }
        }

    }


    //get cache token  call back
    @Override
    public void onCacheVerifyPurchaseToken(List<Purchase> purchases) {
        // A null or empty list reports status 6 on channel 4 rather than an empty token list.
        if (purchases == null || purchases.size() <= 0) {
            CallJsUtils.onNativeCallScript(activity, 4, 6, "product list is empty");
            return;
        }
        IAPTokenListInfo tokenListInfo = new IAPTokenListInfo();
        for (Purchase p : purchases) {
            //purchase to token
            String productId = p.getSku();
            String token = p.getPurchaseToken();
            String packName = p.getPackageName();
            Log.i(TAG, "处理缓存的未确认的订单,productId:" + productId + ",token:" + token);
            // The order id is left empty here. Each entry returned to verifyCachePurchaseToken
            // must carry its own serviceOrderId.
            IAPTokenInfo tokenInfo = new IAPTokenInfo(packName, productId, token, "");

            tokenListInfo.add(tokenInfo);

        }
        //验证 完成之后 丢给js去消耗
        String tokenListJson = tokenListInfo.object2Jsonstr();
        Log.i(TAG, "发送未处理的订单给js端,请求服务器补全订单号 " + tokenListJson);

        CallJsUtils.onNativeCallScript(activity, 4, 0, tokenListJson);
    }


    // js验证 完成之后 通知 java 端 清除 消耗token
    public void verifyCachePurchaseToken(String tokenListJsonStr) {
        Log.i(TAG, "从js拿到的缓存订单jsonStr:" + tokenListJsonStr);
        try {
            JSONObject tokenListJson = new JSONObject(tokenListJsonStr);
            // Expects
            // {"tokenInfoList":[{"productId","packageName","purchaseToken","serviceOrderId"},
            // ...]}, and all four keys are required per entry.
            JSONArray tokenInfoListArray = tokenListJson.getJSONArray("tokenInfoList");
            List<Purchase> purchaseList = new ArrayList<>();
            for (int i = 0; i < tokenInfoListArray.length(); i++) {
                JSONObject object = tokenInfoListArray.getJSONObject(i);
                //解析 参数
                String productId = object.getString("productId");
                String packageName = object.getString("packageName");
                String tokenFromJS = object.getString("purchaseToken");
                // This local shadows the field, so cached consumes never change the order id held
                // for an ongoing purchase.
                String serviceOrderId = object.getString("serviceOrderId");


                // An entry for another package is skipped without any report to JS.
                if (!packageName.equals(activity.getPackageName())) {
                    Log.e(TAG, "从js拿到的缓存订单包名错误:" + packageName);
                    continue;
                }
                Log.i(TAG, "从js拿到的缓存订单:" + productId);

                // Consumes start entry by entry as each is parsed, so a JSONException on a later
                // entry leaves earlier ones already in flight.
                billingManager.purConsumeAsync(productId, tokenFromJS, serviceOrderId, true);

            }
        } catch (JSONException e) {
            // A parse failure is only logged, and JS receives no callback for it.
            Log.e(TAG, "verifyCachePurchaseToken: json解析出错了", e);

        }

    }


}
