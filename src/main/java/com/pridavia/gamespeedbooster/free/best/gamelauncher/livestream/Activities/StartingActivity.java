package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.AppPermissionInfoDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

/**
 * Comes after the splash. Explains the overlay permission through AppPermissionInfoDialouge, whose
 * button calls requestpermission(); then goes on to the intro. It goes on at once when the
 * permission is already granted, and also when the user cancels the dialog or comes back from the
 * settings screen without granting it (MainActivity asks again).
 */
public class StartingActivity extends AppCompatActivity {
    /**
     * Used only to match the result in onActivityResult. Any value unused by other requests of
     * this activity works.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        // Settings.canDrawOverlays exists only from API 23, so the version test must come first.
        // Below that level the permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startIntro();
            return;
        }
        AppPermissionInfoDialouge dialog = new AppPermissionInfoDialouge(this, getString(R.string.overlay_permission_info));
        dialog.setOnCancelListener(d -> startIntro());
        dialog.show();
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps.
     */
    public void requestpermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DRAW_OVER_OTHER_APP_PERMISSION) {
            // The result code is ignored. The user goes on whether or not access was granted, and
            // MainActivity asks again.
            startIntro();
        }
    }

    private void startIntro() {
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }
}
