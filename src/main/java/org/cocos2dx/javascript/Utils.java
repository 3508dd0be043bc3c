/*
 * Builds JSON text from maps and calls a named global script function with that text on the
 * engine's GL thread.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.Map;

public class Utils {

    public static String map2json(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * 在GL线程调用js的全局回调: callbackName(json)
     */
    public static void onNativeCallScript(String callbackName, String json) {
        // json is inserted unquoted as a JS literal, so ("ipaLog", "{...}") becomes ipaLog({...}).
        // This reads AppActivity.app, so onCreate must already have run.
        final String script = callbackName + "(" + json + ")";
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
