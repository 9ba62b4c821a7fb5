// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount); the library
// is not served here. The signed-in account, as the device's AccountManager knows it: its name (a Google
// account is named by its e-mail address). AccountManager has no given name or photo, so those are null.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String accountName;
    private final String email;

    GoogleSignInAccount(String accountName, String email) {
        this.accountName = accountName;
        this.email = email;
    }

    String getAccountName() {
        return accountName;
    }

    /** The e-mail address, when the sign-in asked for it (requestEmail), else null. */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        // The account name, not Play services' profile name.
        return accountName;
    }

    public String getGivenName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
