// Stand-in for nabinbhandari Android Permissions (com.nabinbhandari.android.permissions.PermissionsActivity); the
// library is not served here. A transparent activity that asks for one permission, tells the waiting
// PermissionHandler when it is granted, and closes.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSION = "permission";
    private static final int REQUEST_CODE = 6937;

    /** The handler of the check in progress (a handler cannot travel in an Intent). */
    static PermissionHandler pendingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra(EXTRA_PERMISSION);
        if (permission == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        PermissionHandler handler = pendingHandler;
        pendingHandler = null;
        finish();
        // A refusal only closes the activity, where the library would call onDenied.
        if (handler != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
        }
    }
}
