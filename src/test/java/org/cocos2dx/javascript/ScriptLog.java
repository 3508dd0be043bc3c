package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** What the game's script heard: the scripts the engine stand-in logged. */
class ScriptLog {

    static List<ShadowLog.LogItem> scripts() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static String last() {
        List<ShadowLog.LogItem> scripts = scripts();
        return scripts.get(scripts.size() - 1).msg;
    }

    /** The arguments of the last call, read back as JS values. */
    static JSONArray lastArgs() throws JSONException {
        String script = last();
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
    }
}
