package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

/**
 * Explains why notification access is needed to block notifications during play. "Allow" opens
 * the notification-listener settings; "Cancel" cancels the dialog, so the caller's cancel
 * listener can turn its switch back off.
 */
public class NotificationListnerAppPermissionDialouge extends Dialog
        implements View.OnClickListener {

    public Activity activity;

    public NotificationListnerAppPermissionDialouge(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_listner_permission_dialouge);
        Button allow = findViewById(R.id.notificationPermissionAllow);
        Button cancel = findViewById(R.id.notificationPermissionCancel);
        allow.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notificationPermissionAllow) {
            // 4532 is the request code FloatingPanelActivity checks on return to ask again if
            // access is still missing.
            activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 4532);
            // Uses dismiss(), not cancel(), so the cancel listener does not turn the switch off
            // while the user is in settings.
            dismiss();
        } else {
            // cancel() fires the caller's cancel listener and then dismisses the dialog.
            cancel();
        }
    }
}
