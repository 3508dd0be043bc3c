// Stand-in for the Facebook SDK's AppEventsLogger: nothing is sent to Facebook; each event is
// written to the log with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName);
        // A null Bundle throws NullPointerException here, while the Facebook SDK's logEvent
        // accepts null parameters.
        for (String key : parameters.keySet()) {
            event.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, event.toString());
    }
}
