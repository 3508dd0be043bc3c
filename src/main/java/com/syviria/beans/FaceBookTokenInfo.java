/*
 * Holds one Facebook login's user id and token, and turns them into a JSON object string through
 * Utils.map2json.
 */
package com.syviria.beans;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.Utils;

/**
 * facebook登录结果: {"userId","token"}
 */
public class FaceBookTokenInfo {
    private final String userId;
    private final String token;

    public FaceBookTokenInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String object2Jsonstr() {
        // Key order in the output follows HashMap iteration, so readers must look values up by
        // key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("token", token);
        return Utils.map2json(map);
    }
}
