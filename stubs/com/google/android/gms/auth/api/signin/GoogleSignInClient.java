// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInClient); the library
// is not served here. Starts a sign-in through GoogleSignInActivity and signs out by forgetting the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** For startActivityForResult; the result Intent goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, options.emailRequested);
    }

    public Task<Void> signOut() {
        // Forgotten at once, and the Task is already complete; the Play services Task completes
        // later.
        GoogleSignIn.forget(activity);
        return Tasks.forResult(null);
    }
}
