// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignIn); the library is not
// served here. Signs in with the device's first Google account (AccountManager, type "com.google") through
// GoogleSignInActivity, and keeps the signed-in account in the stand-in's own SharedPreferences so
// getLastSignedInAccount returns it until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Status codes of the failures (the values Google's status-code tables use). */
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "gms_google_sign_in_standin";
    private static final String KEY_ACCOUNT = "account_name";
    private static final String KEY_EMAIL = "email";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account of the last sign-in, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String name = prefs.getString(KEY_ACCOUNT, null);
        if (name == null) {
            return null;
        }
        return new GoogleSignInAccount(name, prefs.getString(KEY_EMAIL, null));
    }

    /** Reads the result Intent of the sign-in activity. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT_NAME);
        if (name == null) {
            int status = data == null ? SIGN_IN_CANCELLED
                    : data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(status,
                    status == SIGN_IN_REQUIRED ? "no Google account on this device" : "sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(name, data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL)));
    }

    static void remember(Context context, GoogleSignInAccount account) {
        prefs(context).edit()
                .putString(KEY_ACCOUNT, account.getAccountName())
                .putString(KEY_EMAIL, account.getEmail())
                .apply();
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
