// Stand-in for Google Play services auth: the sign-in screen behind GoogleSignInClient.getSignInIntent(); the
// library is not served here. A transparent activity: it takes the device's first Google account
// (AccountManager, type "com.google"); when none is visible to the app it opens the system account chooser if
// there is one. It remembers the account and returns it as RESULT_OK, or returns RESULT_CANCELED with a status
// code when there is no account or the user backs out.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_ACCOUNT_NAME = "account_name";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_STATUS = "status";

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The chooser is already open; its result comes to onActivityResult.
            return;
        }
        Account[] accounts;
        try {
            accounts = AccountManager.get(this).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        if (accounts.length > 0) {
            // Takes the first account without asking, whereas Google's sign-in lets the user pick
            // when there are several.
            finishSignedIn(accounts[0].name);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 8 Google accounts are visible to an app only once the user picks one.
            Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
            if (chooser.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, REQUEST_CHOOSE_ACCOUNT);
                return;
            }
        }
        finishFailed(GoogleSignIn.SIGN_IN_REQUIRED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_ACCOUNT) {
            return;
        }
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == RESULT_OK && name != null) {
            finishSignedIn(name);
        } else {
            finishFailed(GoogleSignIn.SIGN_IN_CANCELLED);
        }
    }

    private void finishSignedIn(String accountName) {
        boolean wantEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        // A Google account is named by its e-mail address.
        GoogleSignInAccount account = new GoogleSignInAccount(accountName, wantEmail ? accountName : null);
        GoogleSignIn.remember(this, account);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ACCOUNT_NAME, account.getAccountName())
                .putExtra(EXTRA_EMAIL, account.getEmail()));
        finish();
    }

    private void finishFailed(int status) {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, status));
        finish();
    }
}
