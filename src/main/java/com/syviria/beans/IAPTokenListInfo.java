/*
 * Collects IAPTokenInfo records in the order they are added and serializes them under one key;
 * with nothing added, the array is simply empty.
 */
package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.Utils;
import org.json.JSONArray;

/**
 * 订单token列表: {"tokenInfoList":[...]}
 */
public class IAPTokenListInfo {
    private final JSONArray tokenInfoList = new JSONArray();

    public void add(IAPTokenInfo tokenInfo) {
        tokenInfoList.put(tokenInfo.toJson());
    }

    public String object2Jsonstr() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tokenInfoList", tokenInfoList);
        return Utils.map2json(map);
    }
}
