// Stand-in for Crashlytics: log() writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
