// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthException); the library is not
// served here. The served google-api-client-android (GoogleAccountCredential) catches it around token requests.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
