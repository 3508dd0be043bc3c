// Stand-in for the Cocos2d-x engine's JS bridge: there is no script engine here, so each script it
// is given is written to the log, showing what the game's script would hear.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
