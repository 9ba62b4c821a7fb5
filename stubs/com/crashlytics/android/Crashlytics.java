// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics); the library is not served here.
// There is no crash-report server: log lines go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
