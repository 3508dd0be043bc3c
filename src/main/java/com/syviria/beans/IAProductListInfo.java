/*
 * Gathers product records and serializes them as one JSON string for the script, keeping add order
 * because JSONArray.put appends.
 */
package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.Utils;
import org.json.JSONArray;

/**
 * 商品列表: {"productInfoList":[...]}
 */
public class IAProductListInfo {
    private final JSONArray productInfoList = new JSONArray();

    public void add(IAProductInfo productInfo) {
        productInfoList.put(productInfo.toJson());
    }

    public String object2Jsonstr() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("productInfoList", productInfoList);
        return Utils.map2json(map);
    }
}
