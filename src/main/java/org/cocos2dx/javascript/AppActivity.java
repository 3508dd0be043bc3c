/*
 * Runs the game and exposes the static methods the script calls into, which forward to one
 * GameBillingHelper and to FacebookUtils. onCreate must run first: it stores the activity and the
 * helper in the static fields those methods read, registers the activity with IAPActionLogger and
 * sets up the Facebook callback manager. The lifecycle callbacks then resume the helper on every
 * return to the foreground and destroy it when the activity ends.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.syviria.fBook.FacebookUtils;
import com.syviria.gPlay.GameBillingHelper;
import com.syviria.gPlay.IAPActionLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主Activity. js通过下面的静态方法调用java
 */
public class AppActivity extends Cocos2dxActivity {
    static AppActivity app = null;
    static GameBillingHelper gameBillingHelper = null;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        gameBillingHelper = new GameBillingHelper(this);
        IAPActionLogger.initActivity(this);
        callbackManager = FacebookUtils.createFacebookListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to Facebook's callback manager first, so a login screen's answer reaches
        // the listener that FacebookUtils registered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameBillingHelper.resume();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the engine's own teardown; the tests expect the billing
        // connection to end here.
        gameBillingHelper.destroy();
        super.onDestroy();
    }

    public static void querySkuDetails(String querySkuDetailsJSON) {
        gameBillingHelper.querySkuDetails(querySkuDetailsJSON);
    }

    public static void purchaseSku(String skuId, String serviceOrderId) {
        gameBillingHelper.purchaseSku(skuId, serviceOrderId);
    }

    public static void checkCachePurchaseToken() {
        gameBillingHelper.checkCachePurchaseToken();
    }

    public static void verifyCachePurchaseToken(String tokenListJsonStr) {
        gameBillingHelper.verifyCachePurchaseToken(tokenListJsonStr);
    }

    public static void loginByFacebook() {
        FacebookUtils.loginByFacebook(app);
    }

    public static void logoutByFacebook() {
        FacebookUtils.logoutByFacebook();
    }

    public static String getFaceBookToken() {
        return FacebookUtils.getFaceBookToken();
    }

    public static void fb_analytics_regular(String sa, String sb, String fb_registration_method) {
        FacebookUtils.fb_analytics_regular(app, sa, sb, fb_registration_method);
    }
}
