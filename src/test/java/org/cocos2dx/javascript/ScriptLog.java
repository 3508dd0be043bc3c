/*
 * Reads back, in order, the scripts logged under the JS bridge's tag through Robolectric's log. It
 * then picks out onNativeCallScript calls and parses a call's arguments into a JSONArray.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What the game's script heard: the scripts the engine stand-in logged. */
class ScriptLog {

    static List<String> scripts() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    /** The onNativeCallScript(channel, status, msg) calls, stage reports left out. */
    static List<String> calls() {
        return scripts().stream().filter(s -> s.startsWith("onNativeCallScript(")).collect(Collectors.toList());
    }

    static String lastCall() {
        List<String> calls = calls();
        // Throws when no call has been logged yet, since the index is then -1.
        return calls.get(calls.size() - 1);
    }

    /** The arguments of a call, read back as JS values. */
    static JSONArray args(String script) throws JSONException {
        // Takes the text between the first "(" and the final ")", so onNativeCallScript(3,0,"x")
        // gives [3,0,"x"]. This parses because every argument is a JSON literal.
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
    }
}
