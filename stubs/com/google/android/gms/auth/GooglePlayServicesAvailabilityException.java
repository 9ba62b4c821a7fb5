// Stand-in for Google Play services auth (com.google.android.gms.auth.GooglePlayServicesAvailabilityException); the
// library is not served here. Named in GoogleAccountCredential's catch clauses (google-api-client-android); the
// stand-in's GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
