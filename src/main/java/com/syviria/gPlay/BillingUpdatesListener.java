/*
 * Declares the callbacks through which billing outcomes reach their consumer: paid purchases, a
 * cancel, an error code, product details, each consume's outcome and the cached-purchase query.
 */
package com.syviria.gPlay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * BillingManager's results, as it hands them to its listener
 */
public interface BillingUpdatesListener {
    //付款成功且签名有效的订单
    void onPurchasesSuccess(List<Purchase> purchaseList);

    void onPurchasesCancel();

    void onPurchasesError(int errorCode);

    //发生异常时两个参数都为null
    void onQuerySkuDetailsFinished(BillingResult billingResult, List<SkuDetails> skuDetailsList);

    /**
     * responseCode is a BillingResponseCode value; productId, purchaseToken and orderId identify
     * the purchase the consume concerned.
     */
    void onConsumeFinished(String productId, String purchaseToken, int responseCode, boolean byCacheList, String orderId);

    //查询失败时为null
    void onCacheVerifyPurchaseToken(List<Purchase> purchases);
}
