/*
 * Dialog showing a caller-supplied message with one button that sends the user to a permission
 * request. The click casts the host activity to StartingActivity and calls its requestpermission,
 * so the dialog must be shown from that activity.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.StartingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular;

public class AppPermissionInfoDialouge extends Dialog
        implements View.OnClickListener {

    public Activity activity;
    public Button go_permission;
    private String dialogMsg;

    public AppPermissionInfoDialouge(Activity a, String msg) {
        super(a);
        this.activity = a;
        this.dialogMsg=msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_permision_dialouge);
        go_permission = findViewById(R.id.go_permission);
        go_permission.setOnClickListener(this);
        RobotoRegular message=findViewById(R.id.overlayPermissionDialog);
        message.setText(dialogMsg);
    }

    @Override
    public void onClick(View v) {
        // Only the go_permission button triggers the request, but every click handled here also
        // dismisses the dialog.
        if(v.getId()==R.id.go_permission){
            ((StartingActivity)activity).requestpermission();
        }
        dismiss();
    }
}
