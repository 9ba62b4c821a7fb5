/*
 * Foreground service that covers the screen with a "boosting" overlay for an app, then hands
 * control to that app. Both onCreate and each start post a silent foreground notification on
 * Android 8 and later; tapping it starts BoostingService_Small. onStartCommand stores the package
 * name from the "launchedapp" extra, and handleStart then checks the overlay permission, adds the
 * overlay, starts the animations and schedules two main-thread callbacks. At 4 s the text switches
 * to "Boosted"; at 6 s the follow-up services and the app are started, the overlay is removed and
 * the service stops. The windowManager, view fields and launched_app are shared between
 * handleStart and those callbacks.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.RadarLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

public class BoostingService extends Service {

    /**
     * The same ID is used by startForeground and by the cancel in onDestroy, so each repeated post
     * replaces the same notification.
     */
    private final int FORGROUND_NOTIFICATION_ID = 2015;
    private WindowManager windowManager;
public RelativeLayout mainview;
RadarLayout radarLayout;
ImageView imageview;
TextView appname,boosting;
RelativeLayout text_layout;
String launched_app;
    @Override
    public void onCreate() {
        super.onCreate();
        setUpNotification();

    }
    @SuppressLint("ForegroundServiceType")
    private void setUpNotification() {
        // Below API 26 no channel is created and startForeground is not called, so the service
        // runs as an ordinary started service.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "App Launch Check Service",
                    NotificationManager.IMPORTANCE_LOW);
            // With no sound, lights or vibration, and low importance, the notification does not
            // interrupt the user.
            channel.setSound(null,null);
            channel.enableLights(false);
            channel.enableVibration(false);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Intent intent = new Intent(getApplicationContext(), BoostingService_Small.class);
            intent.putExtra("startchathead", "start");
            // Request code 12 together with FLAG_UPDATE_CURRENT makes every call reuse one
            // PendingIntent and refresh its extras.
            PendingIntent pendingIntentForeground = PendingIntent.getService(
                    getApplicationContext(),
                    12,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Game Booster")
                    .setContentText("Keeping watch for boost.")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher_round))
                    .setContentIntent(pendingIntentForeground)
                    .build();

            startForeground(FORGROUND_NOTIFICATION_ID, notification);
        }
    }


    public int onStartCommand(final Intent intent, int flags, int startId) {
launched_app=intent.getStringExtra("launchedapp");

            // Posted again on every start, in addition to the call in onCreate, so each start runs
            // in the foreground.
            setUpNotification();

      handleStart();
        // START_NOT_STICKY means a killed service is not recreated, and any pending delayed
        // callbacks are simply lost.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy always runs.
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.cancel(FORGROUND_NOTIFICATION_ID);
            stopForeground(true);

        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * Returns true at the first running service whose component class name equals the given
     * class's name, otherwise false.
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




    private void handleStart() {
        // On Android M and later without the draw-over-apps permission, nothing is inflated or
        // scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            //Without the draw over permission the overlay cannot be shown.
            stopSelf();
            return;
        }else {
            Log.e("MyMessage", "12 : UNLOCKING");


            // The two branches differ only in the window type: TYPE_APPLICATION_OVERLAY from O on,
            // TYPE_PHONE before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                mainview = (RelativeLayout) inflater.inflate(R.layout.service_boosting, null);





                WindowManager.LayoutParams params;

                // The window fills the screen and may extend past its bounds. Because it is not
                // focusable, key input still reaches other windows.
                params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                        PixelFormat.TRANSLUCENT);

                    windowManager.addView(mainview, params);


            } else {
                 windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                mainview = (RelativeLayout) inflater.inflate(R.layout.service_boosting, null);




                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);



                    windowManager.addView(mainview, params);

            }

            // An empty listener makes the root view clickable, so taps on the overlay are consumed
            // and do nothing.
            mainview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // These lookups fill the fields that the delayed runnables use later.
        boosting = mainview.findViewById(R.id.boosting);
        text_layout=mainview.findViewById(R.id.text_layout);
        radarLayout=mainview.findViewById(R.id.radarLayout);
        appname=mainview.findViewById(R.id.appname);
        imageview=mainview.findViewById(R.id.imageview);

        radarLayout.setUseRing(false);
        radarLayout.setColor(getResources().getColor(R.color.arrow_animation));
        radarLayout.setCount(5);
        radarLayout.start();

        // Runs after 6000 ms. It makes sure BackgroundService is running, opens the launched app,
        // starts the booster bubble when the app overlay is on, removes this start's overlay and
        // stops this service.
        final RelativeLayout overlay = mainview;
        Runnable finishBoost=new Runnable() {
            @Override
            public void run() {

                // Starts BackgroundService only when the running-services scan does not find it,
                // which avoids a redundant start.
                if (!isMyServiceRunning(BackgroundService.class)) {
                    Intent startBackgroundService = new Intent(getApplicationContext(), BackgroundService.class);
                    startBackgroundService.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                    startService(startBackgroundService);
                }






                // The launch intent is null when the package has no launchable activity; in that
                // case no activity is started.
                Intent i = getPackageManager().getLaunchIntentForPackage(launched_app);

                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }

                Log.e("MyMessage", "STARTING FLOATING WIDGET ON BOOSTING CLOSE");
                // The stored flag defaults to true, so the bubble service starts unless the
                // setting has been explicitly turned off.
                if (new TinyDB(getApplicationContext()).getBoolean(getString(R.string.enableAppOverlay), true)) {
                    Intent startBubble = new Intent(getApplicationContext(), BoostingService_Small.class);
                    startBubble.putExtra("launchedapp", launched_app);
                    startService(startBubble);
                }


                Log.e("MyMessage", "14 UNLOCKED");

                // The attachment check keeps removeView from being called for a view that is not
                // in the window.
                if(overlay.isAttachedToWindow()){
                    windowManager.removeView(overlay);
                }
                stopSelf();


            }
        };
        // A Handler created here uses the current thread's looper; onStartCommand runs on the main
        // thread, so both callbacks can touch views.
        new Handler().postDelayed(finishBoost,6000);
        Runnable showBoosted=new Runnable() {
            @Override
            public void run() {
                boosting.setText("Boosted");
                // Setting the pivot at the bottom edge makes the text grow upward, to 1.5 times
                // its size over 1 s.
                text_layout.setPivotY(text_layout.getMeasuredHeight());
                text_layout.animate().scaleY(1.5f).scaleX(1.5f).setDuration(1000).setInterpolator(new LinearInterpolator()).start();

            }
        };

        // Due at 4000 ms against the 6000 ms close, so "Boosted" stays visible for about 2 s
        // before the overlay goes.
        new Handler().postDelayed(showBoosted,4000);
        // Without a package name the label is blanked and the image keeps whatever the layout
        // supplies.
        if(launched_app!=null){
            appname.setText(getAppName(launched_app));
            try {
                Drawable appicon=getPackageManager().getApplicationIcon(launched_app);
                imageview.setImageDrawable(appicon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            appname.setText("");
        }
        // Passing false lets each child animation keep its own interpolator. Fill-after holds the
        // final state of the scale, which grows from 0 to full size about the center over 1 s.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        Animation mainAnimation = new ScaleAnimation(
                0, 1, //Start and end values for the X axis scaling
                0, 1, //Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, //Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); //Pivot point of Y scaling
        mainAnimation.setFillAfter(true);
        mainAnimation.setDuration(1000);
        animationSet.addAnimation(mainAnimation);


        // Swings between +7° and −7° about the center, 300 ms per leg, reversing forever, so the
        // icon wobbles while it grows.
        RotateAnimation rotateAnimation = new RotateAnimation(7,-7,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);

        animationSet.addAnimation(rotateAnimation);



        imageview.startAnimation(animationSet);


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }


    /**
     * Returns the installed app's label, or "(unknown)" when the package manager cannot find the
     * package.
     */
    public String getAppName(String pkgName){
        PackageManager pm=getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai=pm.getApplicationInfo(pkgName, 0);


        } catch (final PackageManager.NameNotFoundException e) {
            ai=null;
        }
        final String applicationName = (String) (ai!=null?pm.getApplicationLabel(ai):"(unknown)");
        return applicationName;

    }

}
