/*
 * Sends a channel, a status and a message to the script's global onNativeCallScript, escaping the
 * message so it arrives as one JS string.
 */
package com.syviria.myTools;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class CallJsUtils {

    /**
     * 在GL线程调用js: onNativeCallScript(channel, status, msg)
     * msg可能是json也可能是普通文字, 作为js字符串传递
     */
    public static void onNativeCallScript(AppActivity activity, int channel, int status, String msg) {
        // For example, channel 3, status 0 and msg {"a":1} give
        // onNativeCallScript(3,0,"{\"a\":1}").
        final String script = "onNativeCallScript(" + channel + "," + status + "," + JSONObject.quote(msg) + ")";
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
