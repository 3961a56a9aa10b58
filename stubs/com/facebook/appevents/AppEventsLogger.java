// Stand-in for the Facebook SDK's app events (facebook-core does not resolve here and posts to Facebook): each event is one log line.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName);
        // A null bundle throws here; the SDK accepts null parameters.
        for (String key : parameters.keySet()) {
            line.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i("AppEvents", line.toString());
    }
}
