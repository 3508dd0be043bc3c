/*
 * Wraps the Facebook SDK for the game's native layer: login, logout, token lookup and one
 * analytics event. createFacebookListener builds a CallbackManager and attaches one login callback
 * to the shared LoginManager. That callback reports every login outcome to the script side through
 * CallJsUtils, using type 1 and a status code. loginByFacebook asks getFaceBookToken whether a
 * live token exists. It then chooses between a plain login and reLoginByFacebook, and both report
 * back through that same callback.
 */
package com.syviria.fBook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syviria.beans.FaceBookTokenInfo;
import com.syviria.myTools.CallJsUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class FacebookUtils {

    static String TAG = "FacebookUtils";

    /**
     * 登录监听处理
     */
    public static CallbackManager createFacebookListener(final AppActivity activity) {
        // Turns on verbose SDK logging, including access tokens in the SDK's own log output.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        CallbackManager callbackManager = CallbackManager.Factory.create();
        // The callback is attached to the process-wide LoginManager instance, so it handles logins
        // started by both loginByFacebook and reLoginByFacebook.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String userId = accessToken.getUserId();
                        String token = accessToken.getToken();
                        Log.i(TAG, "onSuccess: uid:" + userId);
                        // Only the user id is written to the log; the token travels only inside
                        // the JSON handed to the script.
                        FaceBookTokenInfo info = new FaceBookTokenInfo(userId, token);
                        String json = info.object2Jsonstr();
                        Log.i(TAG, "object2Jsonstr: done");
                        // 回调类型 1 = facebook 登录, 状态 0 = 成功
                        CallJsUtils.onNativeCallScript(activity, 1, 0, json);
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "onCancel");
                        // Status 1 marks a cancel; a fixed message string is passed in place of
                        // JSON.
                        CallJsUtils.onNativeCallScript(activity, 1, 1, "用户取消登录");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i(TAG, "onError:  getMessage: " + e.getMessage());
                        // Every SDK error maps to status 2; the exception message goes only to the
                        // log, not to the script.
                        CallJsUtils.onNativeCallScript(activity, 1, 2, "未知错误");
                    }
                });
        return callbackManager;
    }

    /**
     * 登录
     */
    public static void loginByFacebook(Activity activity) {
        // A non-empty token means an unexpired one exists, so the user re-authorizes with
        // public_profile instead of the empty-permission login.
        String token = getFaceBookToken();
        if (!token.equals("")) {
            reLoginByFacebook(activity);
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            // No explicit permissions are requested in this branch.
            List<String> permissions = Collections.emptyList();
            Log.i(TAG, "loginByFacebook");
            loginManager.logIn(activity, permissions);
        }
    }


    /**
     * facebook退出登录
     */
    public static void logoutByFacebook() {
        Log.i(TAG, "logoutByFacebook: ");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token is only logged; logOut still runs, so calling this while logged out is
        // allowed.
        if (accessToken == null) {
            Log.i(TAG, "accessToken: null:");
        }
        LoginManager.getInstance().logOut();
    }

    /**
     * 获取TOKEN，就是获取AccessToken里面的东西
     * token过期时返回空字符串
     */
    public static String getFaceBookToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Missing and expired tokens both yield the empty string, never null, which is what
        // loginByFacebook compares against.
        if (accessToken == null || accessToken.isExpired()) {
            Log.i(TAG, "getFaceBookToken: accessToken:" + accessToken);
            return "";
        }
        return accessToken.getToken();
    }

    /**
     * 重新进行facebook登录授权
     */
    public static void reLoginByFacebook(Activity activity) {
        Log.i(TAG, "reLoginByFacebook: ");
        // Asks only for the public_profile read permission; the result arrives in the callback
        // registered by createFacebookListener.
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile"));
    }

    /* facebook事件通知器
     * 事件名称: fb_mobile_complete_registration
     * 参数: fb_registration_method
     */
    public static void fb_analytics_regular(Activity activity, String sa,String sb,String fb_registration_method){
        Log.i(TAG, "fb_analytics_regular: 转正事件");

        // A new logger is created from the given activity on each call, and the event carries a
        // single string parameter.
        AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        //注册方式
        bundle.putString("fb_registration_method", fb_registration_method);
        appEventsLogger.logEvent("fb_mobile_complete_registration",bundle);
    }

}
