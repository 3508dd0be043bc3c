/*
 * Drives the billing entry points the script calls on AppActivity and the helper's listener
 * callbacks, then reads back the onNativeCallScript calls the script would get. The first argument
 * is the channel: 2 for product queries, 3 for purchases, 4 for cached-token lists and 5 for
 * consuming those cached tokens. Status 0 carries a JSON payload; other statuses carry an error
 * name, a number or a retry record.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private static final String PACKAGE = "com.syviria.game";

    @Before
    public void startWithTwoProducts() throws Exception {
        // Both collections are static and outlive a test, so they are emptied before seeding.
        BillingClient.catalogue.clear();
        BillingClient.ownedPurchases.clear();
        for (String sku : new String[]{"gold_10", "gem_50"}) {
            // Each product is an inapp item priced "$1" with original price "$2"; the inapp type
            // is what lets BillingClient's query match it.
            BillingClient.catalogue.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\","
                    + "\"title\":\"T " + sku + "\",\"description\":\"D\",\"price\":\"$1\",\"originalPrice\":\"$2\"}"));
        }
        // Creating the activity assigns AppActivity.gameBillingHelper, which the tests call
        // directly.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** A purchase the store owns; its signature can't match the app's key. */
    private static Purchase owned(String sku, String token) throws Exception {
        // The purchase is added to the owned list so that a consume by this token can remove it
        // and answer OK.
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"packageName\":\"" + PACKAGE
                + "\",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
        BillingClient.ownedPurchases.add(purchase);
        return purchase;
    }

    @Test
    public void queryAnswersTheCatalogueProductsOrAnError() throws Exception {
        // "nope" isn't in the catalogue, so only the two known products come back, in request
        // order.
        AppActivity.querySkuDetails("{\"skuList\":[\"gold_10\",\"gem_50\",\"nope\"]}");
        JSONArray args = ScriptLog.args(ScriptLog.lastCall());
        assertEquals(2, args.getInt(0));
        assertEquals(0, args.getInt(1));
        JSONArray products = new JSONObject(args.getString(2)).getJSONArray("productInfoList");
        assertEquals(2, products.length());
        JSONObject gold = products.getJSONObject(0);
        assertEquals("gold_10", gold.getString("productId"));
        assertEquals("T gold_10", gold.getString("title"));
        assertEquals("D", gold.getString("description"));
        assertEquals("$1", gold.getString("price"));
        assertEquals("$2", gold.getString("originalPrice"));
        assertEquals("gem_50", products.getJSONObject(1).getString("productId"));

        // A body without the skuList key is expected to answer status 3 with DEVELOPER_ERROR.
        AppActivity.querySkuDetails("{\"skus\":[]}");
        assertEquals("onNativeCallScript(2,3,\"DEVELOPER_ERROR\")", ScriptLog.lastCall());
    }

    @Test
    public void queryWithoutAnAnswerOrWithAFailingCodeReportsStatus3() {
        // Both arguments null is expected to give status 3 with "500".
        AppActivity.gameBillingHelper.onQuerySkuDetailsFinished(null, null);
        assertEquals("onNativeCallScript(2,3,\"500\")", ScriptLog.lastCall());
        AppActivity.gameBillingHelper.onQuerySkuDetailsFinished(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_UNAVAILABLE).build(),
                Collections.<SkuDetails>emptyList());
        assertEquals("onNativeCallScript(2,3,\"SERVICE_UNAVAILABLE\")", ScriptLog.lastCall());
    }

    @Test
    public void buyingStartsTheFlowWhichEndsUnpaid() throws Exception {
        AppActivity.querySkuDetails("{\"skuList\":[\"gold_10\"]}");
        AppActivity.purchaseSku("gold_10", "order-1");
        // purchaseSku logs stage report action 3, and the flow's answer is posted to the main
        // looper; idling it delivers USER_CANCELED as status 4 on channel 3.
        assertTrue(ScriptLog.scripts().stream().anyMatch(s -> s.contains("\"action\":\"3\"")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onNativeCallScript(3,4,\"USER_CANCELED\")", ScriptLog.lastCall());

        // "nope" was never queried and isn't sold, so status 5 with DEVELOPER_ERROR is expected.
        AppActivity.purchaseSku("nope", "o");
        assertEquals("onNativeCallScript(3,5,\"DEVELOPER_ERROR\")", ScriptLog.lastCall());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndReportedWithItsOrderId() throws Exception {
        // No purchaseSku came before, so no order id is known; the purchase is expected to be
        // refused with status 5 and stays unconsumed.
        AppActivity.gameBillingHelper.onPurchasesSuccess(Arrays.asList(owned("gold_10", "tok-0")));
        assertEquals("onNativeCallScript(3,5,\"service orderID lose\")", ScriptLog.lastCall());

        AppActivity.querySkuDetails("{\"skuList\":[\"gold_10\"]}");
        AppActivity.purchaseSku("gold_10", "order-1");
        // order-1 is now pending, so tok-1 is consumed and reported with that order id.
        AppActivity.gameBillingHelper.onPurchasesSuccess(Arrays.asList(owned("gold_10", "tok-1")));
        JSONArray args = ScriptLog.args(ScriptLog.lastCall());
        assertEquals(3, args.getInt(0));
        assertEquals(0, args.getInt(1));
        JSONObject token = new JSONObject(args.getString(2));
        assertEquals(PACKAGE, token.getString("packageName"));
        assertEquals("gold_10", token.getString("productId"));
        assertEquals("tok-1", token.getString("purchaseToken"));
        assertEquals("order-1", token.getString("serviceOrderId"));
        // Only tok-0, refused above, is still owned.
        assertEquals(1, BillingClient.ownedPurchases.size());
    }

    @Test
    public void cachedPurchasesWithABadSignatureAreDropped() throws Exception {
        // An empty store and a store whose only purchase fails the signature check both give
        // status 6 on channel 4, so the unverified purchase is left out.
        AppActivity.checkCachePurchaseToken();
        assertEquals("onNativeCallScript(4,6,\"product list is empty\")", ScriptLog.lastCall());
        owned("gold_10", "tok-1");
        AppActivity.checkCachePurchaseToken();
        assertEquals("onNativeCallScript(4,6,\"product list is empty\")", ScriptLog.lastCall());
    }

    @Test
    public void cachedPurchasesGoToTheScriptAndComeBackToBeConsumed() throws Exception {
        // Hands two owned purchases straight to the listener callback, so they are listed as
        // status 0 with one token record each.
        AppActivity.gameBillingHelper.onCacheVerifyPurchaseToken(
                Arrays.asList(owned("gold_10", "tok-1"), owned("gem_50", "tok-2")));
        JSONArray args = ScriptLog.args(ScriptLog.lastCall());
        assertEquals(4, args.getInt(0));
        assertEquals(0, args.getInt(1));
        JSONObject list = new JSONObject(args.getString(2));
        JSONArray tokens = list.getJSONArray("tokenInfoList");
        assertEquals(2, tokens.length());
        // Plays the script's part: it attaches server order ids, points the second record at a
        // token the store doesn't own, and adds a copy of the first record under another package.
        tokens.getJSONObject(0).put("serviceOrderId", "order-1");
        tokens.getJSONObject(1).put("serviceOrderId", "order-2").put("purchaseToken", "not-owned");
        tokens.put(new JSONObject(tokens.getJSONObject(0).toString()).put("packageName", "other.app"));

        AppActivity.verifyCachePurchaseToken(list.toString());
        // There are three calls in all: the list, a consume success for order-1, and
        // ITEM_NOT_OWNED (8) for the unknown token; the other-package copy adds none.
        assertEquals(3, ScriptLog.calls().size());
        JSONArray consumed = ScriptLog.args(ScriptLog.calls().get(1));
        assertEquals(5, consumed.getInt(0));
        assertEquals(0, consumed.getInt(1));
        assertEquals("order-1", new JSONObject(consumed.getString(2)).getString("serviceOrderId"));
        assertEquals("onNativeCallScript(5,6,\"8\")", ScriptLog.calls().get(2));
        // tok-1 was consumed and tok-2 is left, since its record named another token.
        assertEquals(1, BillingClient.ownedPurchases.size());
    }

    @Test
    public void consumeFailuresAnswerOnTheChannelOfTheirOrigin() throws Exception {
        for (boolean byCacheList : new boolean[]{false, true}) {
            int channel = byCacheList ? 5 : 3;
            AppActivity.gameBillingHelper.onConsumeFinished("gold_10", "tok-1",
                    BillingResponseCode.SERVICE_TIMEOUT, byCacheList, "order-1");
            JSONArray args = ScriptLog.args(ScriptLog.lastCall());
            assertEquals(channel, args.getInt(0));
            // A timeout or a disconnect gives 55 or 66, with a record holding the token, the order
            // id and the error code.
            assertEquals(byCacheList ? 66 : 55, args.getInt(1));
            JSONObject retry = new JSONObject(args.getString(2));
            assertEquals("tok-1", retry.getString("purchaseToken"));
            assertEquals("order-1", retry.getString("serviceOrderId"));
            assertEquals(BillingResponseCode.SERVICE_TIMEOUT, retry.getInt("errorCode"));

            AppActivity.gameBillingHelper.onConsumeFinished("gold_10", "tok-1",
                    BillingResponseCode.SERVICE_DISCONNECTED, byCacheList, "order-1");
            assertEquals(byCacheList ? 66 : 55, ScriptLog.args(ScriptLog.lastCall()).getInt(1));

            AppActivity.gameBillingHelper.onConsumeFinished("gold_10", "tok-1",
                    BillingResponseCode.ERROR, byCacheList, "order-1");
            // Any other failure, here ERROR (6), gives status 5 on channel 3 or status 6 on
            // channel 5, with the code as text.
            assertEquals("onNativeCallScript(" + channel + "," + (byCacheList ? 6 : 5) + ",\"6\")",
                    ScriptLog.lastCall());
        }
    }
}
