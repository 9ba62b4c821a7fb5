/*
 * Shows a full-screen boosting animation for the package named in the launching intent, then opens
 * that package's launcher activity and closes itself. onCreate reads the "launchedapp" extra,
 * fills in the app name and icon, starts the radar and the wobbling icon, and schedules two
 * delayed steps on the main thread. At 4 seconds the label turns to "Boosted" and grows, and at 6
 * seconds the target is launched and the activity finishes. Back is ignored, so only the 6-second
 * step ends the screen.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.RadarLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.CountDownAnimation;

public class BoostingActivity extends AppCompatActivity {

    /**
     * Static reference to the latest created instance; it is set in onCreate and cleared in
     * onDestroy.
     */
    public static BoostingActivity instance;
    ImageView imageview;
    RelativeLayout parentview;
    TextView appname,boosting;
    RadarLayout radarLayout;
    RelativeLayout text_layout;
    /**
     * Package name from the "launchedapp" extra; it may be null, or "inapp" when no outside app is
     * targeted.
     */
    public String launched_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is made fullscreen before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boosting);

        // Published before any delayed step is posted, so other code can reach the running screen
        // during the whole 6-second sequence.
        instance =BoostingActivity.this;
        CountDownAnimation countDownAnimation = new CountDownAnimation(null,4);


        //Fill the screen, anchored to the bottom center
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();

        // With MATCH_PARENT in both directions and zero offsets, the bottom-centre gravity only
        // matters if the window ends up smaller than the screen.
        windowAttributes.x=0;
        windowAttributes.height=WindowManager.LayoutParams.MATCH_PARENT;
        windowAttributes.width=WindowManager.LayoutParams.MATCH_PARENT;
        windowAttributes.y=0;
        windowAttributes.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        getWindow().setAttributes(windowAttributes);

        imageview = findViewById(R.id.imageview);
        text_layout = findViewById(R.id.text_layout);
        radarLayout = findViewById(R.id.radarLayout);

        // Keeps the icon's direct parent layout; the cast fails if the layout file nests the image
        // in anything other than a RelativeLayout.
        parentview  =   (RelativeLayout) imageview.getParent();
        appname = findViewById(R.id.appname);
        boosting = findViewById(R.id.boosting);

        // Five radar waves with no ring, in the arrow animation colour, start at once and run
        // while the screen is open.
        radarLayout.setUseRing(false);
        radarLayout.setColor(getResources().getColor(R.color.arrow_animation));
        radarLayout.setCount(5);
        radarLayout.start();

        launched_app = getIntent().getStringExtra("launchedapp");

        // This is the last step and the only exit, because back is disabled. It runs 2 seconds
        // after the "Boosted" step, once that step's 1-second grow animation has ended.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Log.e("MyMessage", "STARTING  SERVICE");

                        // With no target (null) nothing is looked up, as a null package would match
                        // any app's launcher; "inapp" finds none. Only a non-null result starts
                        // anything, but finish() runs in every case.
                        Intent launchIntent = launched_app == null ? null : getPackageManager().getLaunchIntentForPackage(launched_app);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(launchIntent);
                        }
                        Log.e("MyMessage", "4 : UNLOCKED");
                        finish();
                    }
                },
                6000);


        // Runs at 4 seconds, so the label change and scale-up finish at 5 seconds, one second
        // before the activity launches the target and closes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                boosting.setText("Boosted");
                // Pivoting on the measured height anchors the bottom edge, so the 1.5x scale grows
                // the text block upward. The layout has been measured by the time this runs, 4
                // seconds after onCreate.
                text_layout.setPivotY(text_layout.getMeasuredHeight());
                text_layout.animate()
                        .scaleY(1.5f)
                        .scaleX(1.5f)
                        .setDuration(1000)
                        .setInterpolator(new LinearInterpolator())
                        .start();
            }
        }, 4000);


        // Name and icon are filled only for a real package. For null or "inapp" the name is blank
        // and the image keeps whatever the layout gives it.
        if (launched_app!=null && !launched_app.equalsIgnoreCase("inapp")){

            appname.setText(getAppName(launched_app));

            Drawable icon = null;
            try {
                // On an unknown package the exception is printed and the layout's image stays,
                // while the name shows "(unknown)" from getAppName.
                icon = getPackageManager().getApplicationIcon(launched_app);
                imageview.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            appname.setText("");
        }

        // Passing false lets each child keep its own interpolator and timing, so the one-time
        // scale-in and the endless wobble run side by side.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);

        // Grows the icon from nothing to full size around its centre over 1 second.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);

        // Swings from 7 to -7 degrees around the centre over 300 ms, then reverses, forever, so
        // the icon rocks for as long as it is shown.
        RotateAnimation rotateAnimation = new RotateAnimation(7, -7,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);

        imageview.startAnimation(animationSet);

    }

    /**
     * Returns true as soon as any running service reports the same class name as serviceClass, and
     * false otherwise.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the user-visible label for packageName, or "(unknown)" when the package is not
     * installed.
     */
    public String getAppName(String packageName) {

        android.content.pm.ApplicationInfo info = null;
        String Name = "(unknown)";
        final PackageManager pm = getApplicationContext().getPackageManager();
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The cast assumes the label is a String. A label returned as another CharSequence type
        // would throw ClassCastException here.
        Name = (String) (info != null ? pm.getApplicationLabel(info) : "(unknown)");
        return Name;
    }

    @Override
    public void onBackPressed() {
        //Set empty onBackPressed() to stop from going back
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this activity, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (instance == this) instance = null;
    }
}
