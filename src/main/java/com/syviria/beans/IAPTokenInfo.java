/*
 * Holds the four identifiers of one purchase as immutable fields. It renders them as a JSON
 * object, either nested in IAPTokenListInfo's array or alone as a string.
 */
package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单token信息, 键名与GameBillingHelper.verifyCachePurchaseToken读取的一致
 */
public class IAPTokenInfo {
    private final String packageName;
    private final String productId;
    private final String purchaseToken;
    private final String serviceOrderId;

    public IAPTokenInfo(String packageName, String productId, String purchaseToken, String serviceOrderId) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.serviceOrderId = serviceOrderId;
    }

    /**
     * This is package-private and returns a JSONObject rather than text, so IAPTokenListInfo can
     * nest it as an object instead of a quoted, escaped string.
     */
    JSONObject toJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("packageName", packageName);
        map.put("productId", productId);
        map.put("purchaseToken", purchaseToken);
        map.put("serviceOrderId", serviceOrderId);
        return new JSONObject(map);
    }

    public String object2Jsonstr() {
        return toJson().toString();
    }
}
