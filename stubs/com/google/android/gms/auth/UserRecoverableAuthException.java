// Stand-in for Google Play services auth (com.google.android.gms.auth.UserRecoverableAuthException); the library is
// not served here. Named in GoogleAccountCredential's catch clauses (google-api-client-android); the stand-in's
// GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user fix the problem. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
