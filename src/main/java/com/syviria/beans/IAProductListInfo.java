package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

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
        return new JSONObject(map).toString();
    }
}
