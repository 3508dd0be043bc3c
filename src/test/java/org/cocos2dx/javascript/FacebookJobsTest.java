/*
 * Exercises the Facebook entry points on AppActivity through Robolectric. Login starts an activity
 * for result, the test answers it, and the result travels through onActivityResult to the script
 * on channel 1. Status 0 carries a JSON user, 1 a cancel and 2 an error. The current access token
 * is shared state, so it is cleared before each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    private ShadowActivity activity;

    @Before
    public void start() {
        AccessToken.setCurrentAccessToken(null);
        // The shadow records activities started for result and lets the test deliver their results
        // back.
        activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /** Opens the login screen from the script and returns the permissions it asks. */
    private Intent openLogin() {
        AppActivity.loginByFacebook();
        // Takes the intent that login started, so its permissions and its answer can be examined.
        return activity.getNextStartedActivityForResult().intent;
    }

    private static List<String> permissions(Intent login) {
        return login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
    }

    private void answer(Intent login, int resultCode, Intent data) {
        activity.receiveResult(login, resultCode, data);
    }

    /** Logs in from the script, answering the login screen OK; returns that screen's intent. */
    private Intent logIn(String userId, String token) {
        Intent login = openLogin();
        // An OK answer carrying a user id, a token and an expiry one hour (3,600,000 ms) ahead, so
        // the token is valid.
        answer(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, userId)
                .putExtra(LoginManager.EXTRA_TOKEN, token)
                .putExtra(LoginManager.EXTRA_EXPIRES, System.currentTimeMillis() + 3600_000L));
        return login;
    }

    @Test
    public void loginAskingNoPermissionGivesTheUserAndToken() throws Exception {
        // With no token yet, the first login asks for no permissions.
        assertEquals(Collections.emptyList(), permissions(logIn("1001", "T1")));
        JSONArray args = ScriptLog.args(ScriptLog.lastCall());
        assertEquals(1, args.getInt(0));
        assertEquals(0, args.getInt(1));
        JSONObject user = new JSONObject(args.getString(2));
        assertEquals("1001", user.getString("userId"));
        assertEquals("T1", user.getString("token"));
        assertEquals("T1", AppActivity.getFaceBookToken());
    }

    @Test
    public void reLoginAsksPublicProfileAndReportsCancelAndError() {
        logIn("1001", "T1");
        Intent login = openLogin();
        // Once a token exists, a new login asks for public_profile.
        assertEquals(Collections.singletonList("public_profile"), permissions(login));
        answer(login, Activity.RESULT_CANCELED, null);
        assertEquals("onNativeCallScript(1,1,\"用户取消登录\")", ScriptLog.lastCall());
        // A canceled answer that carries an error is reported as status 2 rather than 1.
        answer(openLogin(), Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "net"));
        assertEquals("onNativeCallScript(1,2,\"未知错误\")", ScriptLog.lastCall());
    }

    @Test
    public void anExpiredTokenCountsAsAbsent() {
        // The expiry is one second in the past, so the token reads as empty and login behaves as
        // if there were none.
        AccessToken.setCurrentAccessToken(new AccessToken("T0", "1001", new Date(System.currentTimeMillis() - 1000)));
        assertEquals("", AppActivity.getFaceBookToken());
        assertEquals(Collections.emptyList(), permissions(openLogin()));
    }

    @Test
    public void logoutLeavesNoToken() {
        logIn("1001", "T1");
        AppActivity.logoutByFacebook();
        assertEquals("", AppActivity.getFaceBookToken());
    }

    @Test
    public void registrationEventIsLoggedWithItsMethod() {
        AppActivity.fb_analytics_regular("a", "b", "email");
        // The expected log line is the event name followed by its registration-method parameter.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(item ->
                item.msg.equals("fb_mobile_complete_registration fb_registration_method=email")));
    }
}
