// Stand-in for nabinbhandari Android Permissions (com.nabinbhandari.android.permissions.PermissionHandler); the
// library is not served here. Told by Permissions.check when the permission is granted.
package com.nabinbhandari.android.permissions;

/**
 * Unlike the library's class, there is no onDenied, so a refusal is never reported.
 */
public abstract class PermissionHandler {

    /** Called on the main thread once the permission is granted (at once when it already was). */
    public abstract void onGranted();
}
