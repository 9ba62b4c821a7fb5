package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder;

/**
 * Receives the permission results FloatingPanelActivity forwards after its own handling
 * (and the synthetic "System Windows Permission" result of the overlay request).
 */
public interface PermissionResultListener {
    /**
     * Takes the same parameters as Activity.onRequestPermissionsResult.
     */
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
