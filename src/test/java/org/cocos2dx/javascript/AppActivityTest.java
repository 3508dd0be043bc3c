/*
 * Checks what creating the activity sets up. Billing connects during setup and disconnects on
 * destroy, and IAPActionLogger's stage reports reach the script only once onCreate has registered
 * the activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syviria.gPlay.IAPActionLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * True when any log entry under the tag has exactly this message, such as the lines
     * BillingClient logs on connect and disconnect.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void startsConnectedToBillingAndEndsTheConnectionOnDestroy() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("com.syviria.game", controller.get().getPackageName());
        assertTrue(logged("BillingClient", "billing connection started"));

        controller.pause().stop().destroy();
        assertTrue(logged("BillingClient", "billing connection ended"));
    }

    @Test
    public void stageReportsReachTheScriptOnlyAfterInitActivity() throws Exception {
        // Clears any activity an earlier test registered, since IAPActionLogger keeps it
        // statically; the report must then produce no script.
        IAPActionLogger.initActivity(null);
        IAPActionLogger.ipaLog("4a", "gold_10", null);
        assertTrue(ScriptLog.scripts().isEmpty());

        Robolectric.buildActivity(AppActivity.class).setup();
        IAPActionLogger.ipaLog("4a", "gold_10", null);
        String script = ScriptLog.scripts().get(0);
        assertTrue(script.startsWith("ipaLog({"));
        JSONObject report = ScriptLog.args(script).getJSONObject(0);
        assertEquals("4a", report.getString("action"));
        assertEquals("gold_10", report.getString("des"));
        // With null as the third argument, the report is expected to carry the key name itself as
        // errcode's value.
        assertEquals("errcode", report.getString("errcode"));
    }
}
