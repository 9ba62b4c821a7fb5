// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks); the library is not served here.
// Makes completed Tasks for the stand-in's own operations (Google Sign-In).
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
