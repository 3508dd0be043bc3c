/*
 * Wraps a Play Billing client for one-time in-app products and reports each outcome to a
 * BillingUpdatesListener. The constructor builds the client with this object as purchase listener
 * and starts connecting. Later requests go through executeServiceRequest, which runs them at once
 * while connected, or starts a new connection and runs them only if setup returns OK.
 * querySkuDetailsAsync fills the product cache that handlePurchase searches, so a query covering
 * the id must finish before a purchase. Purchases from a flow or from queryCachePurchases reach
 * the listener only if their signature checks out and they are PURCHASED; purConsumeAsync then
 * consumes them by token.
 */
package com.syviria.gPlay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager+js";
    //用于校验订单签名的应用公钥
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApOmyeSJsnD6QXsfcEtWjnltvdVX5djydKDI7y0+a6ai9UeYhDUN6tefe+lFw+suHas0JIqSUb2UencmHKWfJ8bF0T8wK5AJ2tZRdqxz7b8FgrduxxYRhM7FirTtgoy7mmPyavAVMc1aofCiAaXD0gz0+7oz/H1E4WylF6lkNZMvsTWxTfakqwiUafdHuCsTv18mz5ufcOiPWu6SDtU/IMk+tnDEf9ByDui1x+24t/ZYQhdmgdhOeEbHjRFfFlfPQGxfodzBITQ/3XOjJey7p/rkG4SnwJjgwNtJ9eWTaNLIev9wTrpXHcQp0X49JSt4+3GUKgHWIRTOoKpz3CEtvmwIDAQAB";
    /**
     * Single receiver of purchase, product query, cache query and consume results; set once in the
     * constructor.
     */
    private final BillingUpdatesListener mBillingUpdatesListener;
    //请求google服务的客户端
    private BillingClient mBillingClient;

    //谷歌服务是否连接
    private boolean mIsServiceConnected;
    //已经查询到的商品数据
    private List<SkuDetails> querySkuDetails = new ArrayList<>();


    //当前请求服务的Activity
    private final Activity mActivity;

    //google连接结果码,尚未收到结果时为-1
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mBillingUpdatesListener = listener;

        // Registering this object as listener routes every purchase-flow result to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
                //用于宣布待处理的购买
                .enablePendingPurchases()
                //购买异步通知处理接口
                .setListener(this)
                .build();
        Log.i(TAG, "mBillingClient: 初始化");
        //连接成功后的事件
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // The success runnable only logs. A request made before setup finishes sees
                // mIsServiceConnected still false, so executeServiceRequest starts its own
                // connection for it.
                Log.d(TAG, "连接google play成功");
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // On OK, only verified, fully paid purchases are passed on. For example, two returned
        // purchases, one of them PENDING, yield a one-element list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> result = new ArrayList<>();
            for (Purchase purchase : list) {
                //验证是否篡改过google订单消息
                if (verifyPurchase(purchase) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add(purchase);
                    Log.i(TAG, "交易成功的商品:" + purchase);
                }
            }
            //交易成功
            Log.i(TAG, "用户付款成功了");
            // Called even when the filtered list is empty, for instance when every returned
            // purchase was still pending.
            mBillingUpdatesListener.onPurchasesSuccess(result);

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "用户取消了购买流程");
            //取消购买
            mBillingUpdatesListener.onPurchasesCancel();
        } else {
            //处理错误
            Log.w(TAG, "购买出错了 " + billingResult.getResponseCode() + " 错误信息:" + billingResult.getDebugMessage());
            // Any other response code is forwarded unchanged, so the listener must handle codes
            // such as ITEM_ALREADY_OWNED itself.
            mBillingUpdatesListener.onPurchasesError(billingResult.getResponseCode());
        }
    }


    /**
     * 结束连接
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // Nulling the client lets onQueryPurchasesFinished detect a disposed manager; a client
        // that is not ready is left as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyPurchase(Purchase purchase) {
        //验证订单中是否被修改过
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "获取到一个签名错误的订单,不处理跳过:" + purchase);
            return false;
        }

        Log.d(TAG, "订单签名校验成功: " + purchase);
        return true;
    }

    /**
     * Delegates to Security.verifyPurchase with the embedded base64 key; an IOException counts as
     * an invalid signature, so the purchase is skipped rather than thrown.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * 获得商品的具体信息
     *
     * @param skuList 要查询的商品ID
     */
    public void querySkuDetailsAsync(final List<String> skuList) {
        // Runs through executeServiceRequest; the type is INAPP, so only one-time products are
        // looked up.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "skuList长度:" + skuList.size());
                for (int i = 0; i < skuList.size(); i++) {
                    Log.i(TAG, "要查询的商品信息: " + skuList.get(i));
                }
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP);
                try {
                    mBillingClient.querySkuDetailsAsync(builder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> list) {
                                /*参数: billingResult.
                                         getResponseCode查询错误码
                                         getDebugMessage错误信息
                                  List: 查询到的商品详细信息
                                 */
                                    if (list != null) {
                                        //打印商品查询返回数据
                                        Log.i(TAG, "商品查询错误码: " + billingResult.getResponseCode());
                                        Log.i(TAG, "商品总数量: " + list.size());
                                        //查询到商品列表的具体信息，包含商品ID
                                        for (int i = 0; i < list.size(); i++) {
                                            Log.i(TAG, "商品信息: " + list.get(i).getSku());
                                        }
                                    }
                                    // The old cached list is emptied and replaced by whatever list
                                    // came back, which may be null on failure. handlePurchase
                                    // treats null as no products and reports DEVELOPER_ERROR.
                                    if (querySkuDetails != null)
                                        querySkuDetails.clear();
                                    querySkuDetails = list;
                                    // The listener receives the raw result and list whatever the
                                    // response code, so it must check the code itself.
                                    mBillingUpdatesListener.onQuerySkuDetailsFinished(billingResult, list);
                                }
                            });
                } catch (Exception e) {
                    // On an exception the cache is emptied but stays non-null, so handlePurchase
                    // still iterates it safely and finds nothing.
                    if (querySkuDetails != null)
                        querySkuDetails.clear();
                    Log.e(TAG, "查询商品信息出错了", e);
                    //因为发生异常了,此处都传null
                    mBillingUpdatesListener.onQuerySkuDetailsFinished(null, null);
                }
            }
        });
    }

    /**
     * 向谷歌api查询当前用户的购买记录
     */
    public void queryCachePurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                //根据google购物类型来查询应用内购买
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "查询已经购买的商品耗时: " + (System.currentTimeMillis() - start) + "ms");
                onQueryPurchasesFinished(purchasesResult);
            }
        });
    }

    /**
     * 筛选出签名有效且已付款的缓存订单并通知监听者
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A null argument signals failure or disposal, while an empty list means the query
            // worked but nothing valid was found.
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            mBillingUpdatesListener.onCacheVerifyPurchaseToken(null);
        } else {
            Log.i(TAG, "查询缓存订单库存成功,缓存订单数量:" + result.getPurchasesList().size());
            List<Purchase> cachePurchases = new ArrayList<>();

            for (Purchase purchase : result.getPurchasesList()) {
                //验证是否篡改过google消息
                Log.i(TAG, "缓存订单合法性验证: 签名验证 " + verifyPurchase(purchase));
                Log.i(TAG, "缓存订单合法性验证: 付款完成验证 " + purchase.getPurchaseState() + "" + Purchase.PurchaseState.PURCHASED);
                //交付商品之前检查此值。PENDING=等待支付  UNSPECIFIED_STATE =未定义状态
                if (verifyPurchase(purchase) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    cachePurchases.add(purchase);
                    Log.i(TAG, "查询缓存的有效订单:" + purchase);
                }
            }
            // The listener gets a fresh list built here, never the library's purchase list.
            mBillingUpdatesListener.onCacheVerifyPurchaseToken(cachePurchases);
        }
    }

    /**
     * 付费购买的商品后,确认消耗
     */
    public void purConsumeAsync(final String skuID, final String purchaseToken, String serviceOrderId, final boolean isCacheToken) {
        // serviceOrderId and isCacheToken play no part in the consume call; they are only handed
        // back in onConsumeFinished so the caller can match the result to its order.
        Log.i(TAG, "请求确认交易" + skuID);
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        //IAP事件:消耗阶段
        IAPActionLogger.ipaLog(IAPActionLogger.reqConsume, skuID, null);
        // Reports the token returned by the library together with the skuID captured from this
        // call.
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(skuID, purchaseToken, billingResult.getResponseCode(),
                        isCacheToken, serviceOrderId);
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consuming the purchase token lets the same in-app product be bought again.
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Start a purchase flow
     */
    public void handlePurchase(final String skuId) {
        // The id must appear in the result of the last querySkuDetailsAsync. Otherwise this fails
        // at once with DEVELOPER_ERROR and no flow is launched.
        SkuDetails skuDetails = null;
        // Linear search of the cached details; the first entry whose sku equals skuId wins.
        if (querySkuDetails != null) {
            for (SkuDetails details : querySkuDetails) {
                Log.i(TAG, "已经查询到的商品: " + details);
                if (details.getSku().equals(skuId)) {
                    skuDetails = details;
                    break;
                }
            }
        }
        if (skuDetails == null) {
            Log.w(TAG, "未能找到要购买的商品skuId:" + skuId);
            if (querySkuDetails != null) {
                for (SkuDetails details : querySkuDetails) {
                    Log.w(TAG, "查询到的所有商品:" + details.getSku());
                }
            }
            // Reported synchronously through the same error callback that purchase-flow failures
            // use.
            mBillingUpdatesListener.onPurchasesError(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
            return;
        }
        Log.i(TAG, "想要购买的商品: " + skuDetails.getSku() + ",type:" + skuDetails.getType());
        //google购物流程请求
        launchBillingFlow(skuDetails);

    }

    /**
     * 谷歌购物流程请求
     */
    private void launchBillingFlow(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "请求购买的商品信息:" + skuDetails);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // The launch result is not inspected here; the purchase outcome arrives later in
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                //IAP事件:付费流程阶段
                IAPActionLogger.ipaLog(IAPActionLogger.launchBillingFlow, skuDetails.getSku(), null);
            }
        });
    }


    /**
     * Returns the value Billing client response code or -1 if the
     * client connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        // Stays -1 until the first setup callback, then holds the code from the most recent setup,
        // including reconnects.
        return mBillingClientResponseCode;
    }


    /**
     * Start a set up for Billing Client.
     *
     * @param executeOnSuccess - runnable to execute once connection to BillingService is complete
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            //请求google remote服务初始化回调
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingResult);

                // executeOnSuccess runs only on OK. On any other code the pending request is
                // dropped and only the code is recorded.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // The code is stored after the runnable has run, so a request run from here still
                // sees the previous value through getBillingClientResponseCode.
                mBillingClientResponseCode = responseCode;
            }

            //远程服务中断
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest start a new connection
                // instead of calling the disconnected client.
                mIsServiceConnected = false;
            }
        });

    }

    private void executeServiceRequest(Runnable runnable) {
        // When not connected, the runnable is deferred to the setup callback. For example,
        // purConsumeAsync after a disconnect consumes only once a new setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

}
