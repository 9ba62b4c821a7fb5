// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil); the library is not served
// here. The served GoogleAccountCredential (google-api-client-android) asks it for OAuth2 tokens. There is no
// Google authorization service behind the stand-in, so getToken fails with GoogleAuthException (which the
// credential hands to its caller as an IOException); no token is ever made up.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        throw new GoogleAuthException("ServiceUnavailable: no Google authorization service for " + accountName
                + " (scope " + scope + ")");
    }

    /** No token is ever handed out, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
