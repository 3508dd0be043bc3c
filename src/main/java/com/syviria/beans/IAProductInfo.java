/*
 * Holds a store product's id, description, title, original price and price, all as display-ready
 * strings such as "$1", and exposes them only as a JSONObject.
 */
package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品信息
 */
public class IAProductInfo {
    private final String productId;
    private final String description;
    private final String title;
    private final String originalPrice;
    private final String price;

    public IAProductInfo(String productId, String description, String title, String originalPrice, String price) {
        this.productId = productId;
        this.description = description;
        this.title = title;
        this.originalPrice = originalPrice;
        this.price = price;
    }

    /**
     * This is package-private because IAProductListInfo in this package nests the object into its
     * array; the class has no string form of its own.
     */
    JSONObject toJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("productId", productId);
        map.put("description", description);
        map.put("title", title);
        map.put("originalPrice", originalPrice);
        map.put("price", price);
        return new JSONObject(map);
    }
}
