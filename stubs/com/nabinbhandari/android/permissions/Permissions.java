// Stand-in for nabinbhandari Android Permissions (com.nabinbhandari.android.permissions.Permissions); the
// library is not served here. check() grants at once when the permission is already held, otherwise it asks
// for it through PermissionsActivity (declared in the app's manifest) and calls onGranted only if the user allows it.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class Permissions {

    private Permissions() {
    }

    /**
     * rationale: the stand-in shows no rationale text before asking (the app passes null).
     */
    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
            return;
        }
        // On these versions the library calls onGranted, but this stub returns without calling the
        // handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 permissions are granted at install time; one not held cannot be asked for.
            return;
        }
        PermissionsActivity.pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSION, permission);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
