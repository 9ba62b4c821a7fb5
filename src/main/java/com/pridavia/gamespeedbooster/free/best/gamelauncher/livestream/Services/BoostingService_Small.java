/*
 * Runs a short-lived foreground service that floats a small "boosting" overlay over other apps. On
 * the first start request it builds the overlay: a blinking background, a rocking icon of the
 * launched app, a radar effect and a progress ring that counts to 100% over two seconds and then
 * reads "Boosted". The overlay can be dragged, and a quick tap opens FloatingPanelActivity. Three
 * seconds after it appears the service stops itself, and onDestroy removes the view. The static
 * isservicerunning flag is true from onCreate until onDestroy, so other code can tell whether an
 * instance is alive.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.RadarLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

public class BoostingService_Small extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it reports whether an instance exists, not
     * whether the overlay is on screen.
     */
    public static boolean isservicerunning;
    static public FloatingPanelActivity FloatingPanelActivity_instance;
    private RelativeLayout chatheadView;
    private ImageView chatheadImg;
    private WindowManager windowManager;
    /**
     * Finger position and window offset captured on ACTION_DOWN; every later move and release in
     * the same gesture is measured against these four values.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Display size in pixels, filled in handleStart and refreshed in onConfigurationChanged; it is
     * used for the drag zone and for clamping the view's vertical position.
     */
    private Point szWindow = new Point();

    private boolean isLeft = true;
    /**
     * Last "extra_msg" extra; it becomes null when a start intent has extras but not that key.
     */
    private String sMsg = "";
    /**
     * Package name of the launched app, read from the "launchedapp" extra; it is used to load the
     * icon and is passed on to FloatingPanelActivity.
     */
    String launched_app;
    String startchathead;
    TextView progresstxt;
    CircularProgressBar circularProgressBar;
    RadarLayout radarLayout;
    boolean stopingservice = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the notification work, so the flag is already true while startForeground
        // runs.
        isservicerunning = true;
        // From API 26 a started service has to call startForeground with a notification on a
        // channel. Importance is IMPORTANCE_LOW, and sound, lights and vibration are turned off
        // so the notification stays quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "App Launch Check Service", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            Intent intent = new Intent(getApplicationContext(), BoostingService_Small.class);
            // Because this extra is non-null, onStartCommand will not overwrite launched_app for a
            // start that comes from the notification.
            intent.putExtra("startchathead", "start");
            // Tapping the notification sends this service a start request marked "startchathead".
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01");
            builder.setContentTitle("Game Booster").setContentText("Keeping watch for boost.").setSmallIcon(R.mipmap.ic_launcher_round).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher_round)).setContentIntent(pendingIntent);
            // Notification id 1 ties this notification to the service for as long as it runs in
            // the foreground.
            startForeground(1, builder.build());
        }
    }

    private void handleStart() {
        // Without overlay permission no view can be added, so nothing is built and the service
        // stops at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        // These preferences may hold a saved position under "x_cord" and "y_cord", read further
        // down.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultSharedPreferences.edit();
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent, so the view has no layout params until windowManager.addView
        // supplies them.
        this.chatheadView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.boosting_small, null);
        ImageView imageView = this.chatheadView.findViewById(R.id.blinkingbg);
        // Alpha runs from 1 to 0 in 700 ms, and REVERSE brings it back, so one fade-out-and-in
        // cycle of the background takes 1400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(700L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(alphaAnimation);
        this.chatheadImg = this.chatheadView.findViewById(R.id.chathead_img);
        this.progresstxt = this.chatheadView.findViewById(R.id.progress);
        this.circularProgressBar = this.chatheadView.findViewById(R.id.progressBar);
        this.circularProgressBar.setProgressMax(100.0f);
        this.radarLayout = this.chatheadView.findViewById(R.id.radar);
        // Drives the ring and the percentage from 0 to 100 over 2000 ms, the same span as the
        // timer below.
        final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);
        progressAnimator.setDuration(2000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                BoostingService_Small.this.circularProgressBar.setProgress(((Float) valueAnimator.getAnimatedValue()).floatValue());
                // The cast to int truncates, so an animated value of 99.7 shows as "99%".
                BoostingService_Small.this.progresstxt.setText(((int) Float.parseFloat(valueAnimator.getAnimatedValue().toString())) + "%");
            }
        });
        progressAnimator.start();
        // Runs 2000 ms later on the thread that created the Handler. Cancelling first stops
        // further update callbacks, so none can overwrite "Boosted" afterwards.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressAnimator.cancel();
                BoostingService_Small.this.progresstxt.setText("Boosted");
            }
        }, 2000L);
        this.radarLayout.setUseRing(false);
        this.radarLayout.setColor(getResources().getColor(R.color.arrow_animation));
        this.radarLayout.setCount(5);
        this.radarLayout.setDuration(2000);
        this.radarLayout.start();
        // With no package name, the image from the layout stays; if the package is not installed,
        // the exception is printed and the layout image also stays.
        if (this.launched_app != null) {
            try {
                Drawable applicationIcon = getPackageManager().getApplicationIcon(this.launched_app);
                this.chatheadImg.setImageDrawable(applicationIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Passing false lets each child keep its own interpolator, and fill-after keeps the last
        // transform when the set ends.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        // The image rocks between 7 and -7 degrees around its own centre, and each sweep takes 300
        // ms. Repeat mode REVERSE makes the motion go back and forth without jumping.
        RotateAnimation rotateAnimation = new RotateAnimation(7.0f, -7.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300L);
        animationSet.addAnimation(rotateAnimation);
        this.chatheadImg.startAnimation(animationSet);
        // These values are the fallback display size and the base for the default start position.
        int width = this.windowManager.getDefaultDisplay().getWidth();
        int height = this.windowManager.getDefaultDisplay().getHeight();
        // Display.getSize exists from API 13; older devices use the width and height read above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.windowManager.getDefaultDisplay().getSize(this.szWindow);
        } else {
            this.szWindow.set(width, height);
        }
        // The size is wrap content, the pixel format is translucent, and the window type is
        // TYPE_APPLICATION_OVERLAY from API 26 or TYPE_PHONE before that.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP | LEFT gravity, x and y are offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // A saved position wins. Otherwise the view is placed so that the image is centred, e.g.
        // 1080 / 2 − w / 2 for a screen 1080 px wide and an image w px wide.
        layoutParams.x = defaultSharedPreferences.getInt("x_cord", (width / 2) - (this.chatheadImg.getWidth() / 2));
        layoutParams.y = defaultSharedPreferences.getInt("y_cord", (height / 2) - (this.chatheadImg.getHeight() / 2));
        // Adding the view is only reached after the overlay permission check at the top of this
        // method.
        this.windowManager.addView(this.chatheadView, layoutParams);
        this.chatheadView.setOnTouchListener(new View.OnTouchListener() {
            // These fields belong to this listener, so the press timing and long-click state last
            // across the events of one gesture.
            long time_start = 0;
            long time_end = 0;
            boolean isLongclick = false;
            boolean inBounded = false;
            int remove_img_width = 0;
            int remove_img_height = 0;
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    isLongclick = true;
                    BoostingService_Small.this.chathead_longclick();
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // This is the same params object that was passed to addView; changes to it take
                // effect only through updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) BoostingService_Small.this.chatheadView.getLayoutParams();
                int rawX = (int) motionEvent.getRawX();
                int rawY = (int) motionEvent.getRawY();
                int action = motionEvent.getAction();
                // On ACTION_DOWN, the press start time, the finger position and the
                // view's current offset are stored here, and every later move and release is
                // measured against them. A 600 ms callback is also posted, and it marks the press
                // as a long click unless the release cancels it first.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.time_start = System.currentTimeMillis();
                    this.handler_longClick.postDelayed(this.runnable_longClick, 600L);
                    BoostingService_Small.this.x_init_cord = rawX;
                    BoostingService_Small.this.y_init_cord = rawY;
                    BoostingService_Small.this.x_init_margin = layoutParams.x;
                    BoostingService_Small.this.y_init_margin = layoutParams.y;
                } else if (action != MotionEvent.ACTION_UP) {
                    // On ACTION_MOVE, the new offset is the offset at press time plus the
                    // finger's travel since the press, so it does not drift over many move events.
                    if (action == MotionEvent.ACTION_MOVE) {
                        int dx = rawX - BoostingService_Small.this.x_init_cord;
                        int dy = rawY - BoostingService_Small.this.y_init_cord;
                        int newX = BoostingService_Small.this.x_init_margin + dx;
                        int newY = BoostingService_Small.this.y_init_margin + dy;
                        // During a long-click drag, a target zone is measured around the
                        // horizontal centre of the screen, 1.5 × remove_img_width to each side,
                        // and it starts 1.5 × remove_img_height above the bottom edge. While the
                        // finger is inside that zone the offset is not changed, so the view stays
                        // where it was.
                        if (this.isLongclick) {
                            int halfWidth = BoostingService_Small.this.szWindow.x / 2;
                            int removeSpan = (int) (this.remove_img_width * 1.5d);
                            int leftBound = halfWidth - removeSpan;
                            int rightBound = (BoostingService_Small.this.szWindow.x / 2) + removeSpan;
                            int topBound = BoostingService_Small.this.szWindow.y - ((int) (this.remove_img_height * 1.5d));
                            if (rawX >= leftBound && rawX <= rightBound && rawY >= topBound) {
                                this.inBounded = true;
                                // updateViewLayout throws IllegalArgumentException for a view that
                                // is not attached to the window manager, so the call is guarded.
                                if (BoostingService_Small.this.chatheadView != null && BoostingService_Small.this.chatheadView.isAttachedToWindow()) {
                                    BoostingService_Small.this.windowManager.updateViewLayout(BoostingService_Small.this.chatheadView, layoutParams);
                                }
                                return true;
                            }
                        }
                        layoutParams.x = newX;
                        layoutParams.y = newY;
                        if (BoostingService_Small.this.chatheadView != null && BoostingService_Small.this.chatheadView.isAttachedToWindow()) {
                            BoostingService_Small.this.windowManager.updateViewLayout(BoostingService_Small.this.chatheadView, layoutParams);
                        }
                    }
                } else {
                    // On ACTION_UP, removing the pending callback keeps a short press
                    // from being turned into a long click after the finger has lifted.
                    this.isLongclick = false;
                    this.handler_longClick.removeCallbacks(this.runnable_longClick);
                    int dx = rawX - BoostingService_Small.this.x_init_cord;
                    int dy = rawY - BoostingService_Small.this.y_init_cord;
                    // A tap means the finger moved less than 5 px on each axis and the press took
                    // under 300 ms. For example, dx 3, dy −2 and 200 ms opens the panel, but the
                    // same press held for 400 ms does not.
                    if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                        this.time_end = System.currentTimeMillis();
                        if (this.time_end - this.time_start < 300) {
                            BoostingService_Small.this.chathead_click();
                        }
                    }
                    // The vertical offset is kept inside the screen. For example, with a 1920 px
                    // screen, a 200 px view and a 75 px status bar, a newY of 1800 gives 1800 +
                    // 275 > 1920, so newY becomes 1645; a negative value becomes 0.
                    int newY = BoostingService_Small.this.y_init_margin + dy;
                    int statusBarHeight = BoostingService_Small.this.getStatusBarHeight();
                    if (newY < 0) {
                        newY = 0;
                    } else if (BoostingService_Small.this.chatheadView.getHeight() + statusBarHeight + newY > BoostingService_Small.this.szWindow.y) {
                        newY = BoostingService_Small.this.szWindow.y - (BoostingService_Small.this.chatheadView.getHeight() + statusBarHeight);
                    }
                    layoutParams.y = newY;
                    this.inBounded = false;
                    BoostingService_Small.this.resetPosition(rawX);
                }
                return true;
            }
        });
        WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;
        // Three seconds after the overlay is built the service stops, which leads to onDestroy
        // removing the view. The "Boosted" text is therefore visible for about the last second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                BoostingService_Small.this.stopSelf();
            }
        }, 3000L);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // windowManager is still null when handleStart has not built the overlay, for example
        // after the permission check stopped the service, so there is nothing to reposition.
        if (this.windowManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.windowManager.getDefaultDisplay().getSize(this.szWindow);
        } else {
            int width = this.windowManager.getDefaultDisplay().getWidth();
            int height = this.windowManager.getDefaultDisplay().getHeight();
            this.szWindow.set(width, height);
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.chatheadView.getLayoutParams();
        // When the screen rotates to landscape, a view left below the new bottom edge is pulled
        // back up into view.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, with a 1080 px landscape height, a 200 px view and a 75 px status bar,
            // an offset of 900 gives 1175 > 1080, so y becomes 805.
            if (layoutParams.y + (this.chatheadView.getHeight() + getStatusBarHeight()) > this.szWindow.y) {
                layoutParams.y = this.szWindow.y - (this.chatheadView.getHeight() + getStatusBarHeight());
                if (this.chatheadView != null && this.chatheadView.isAttachedToWindow()) {
                    this.windowManager.updateViewLayout(this.chatheadView, layoutParams);
                }
            }
            // In landscape, any nonzero offset inside the new width is passed on to resetPosition
            // with the full width.
            if (layoutParams.x != 0 && layoutParams.x < this.szWindow.x) {
                resetPosition(this.szWindow.x);
                return;
            }
            return;
        }
        // In portrait, the position is only reset when the view lies beyond the narrower width.
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT || layoutParams.x <= this.szWindow.x) {
            return;
        }
        resetPosition(this.szWindow.x);
    }

    private void resetPosition(int x_cord_now) {
    }

    private void chathead_longclick() {
    }

    /**
     * Opens the panel in a new task, which startActivity needs when it is called from a service
     * context. It passes along the launched package and then stops this service, so onDestroy
     * takes the overlay down.
     */
    private void chathead_click() {
        stopingservice = true;

        Intent intent_open = new Intent(getApplicationContext(), FloatingPanelActivity.class);
        intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_open.putExtra("launched_app", launched_app);
        startActivity(intent_open);
        stopService(new Intent(this, BoostingService_Small.class));

        Log.e("MyMessage", "STOPING SERVICE : CHAT HEAD CLICK");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent is null when the system restarts the service after killing it; the extras are
        // then skipped and the earlier field values stay.
        if (intent != null) {
            startchathead = intent.getStringExtra("startchathead");
            Log.d("MyMessage", "1 " + startchathead + " : " + launched_app);
            // Only a start without "startchathead" reads a new package name, so a tap on the
            // notification keeps the app chosen by the earlier start.
            if (startchathead == null) {
                launched_app = intent.getStringExtra("launchedapp");
            }
        }
        Log.d("MyMessage", "2 " + startchathead + " : " + launched_app);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.sMsg = extras.getString("extra_msg");
            }
            if (this.sMsg != null && this.sMsg.length() > 0) {
                // On the first start the message is posted 300 ms later, after handleStart below
                // has built the overlay; later starts show it at once.
                if (startId == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(sMsg);
                        }
                    }, 300L);
                } else {
                    showMsg(this.sMsg);
                }
            }
        }

        // Only the first start request builds the overlay, so repeated starts never add a second
        // view. Later starts return START_NOT_STICKY.
        if (startId == 1) {
            handleStart();
            // Service.onStartCommand returns START_STICKY for current target SDKs, so the first
            // start asks to be restarted if the service is killed.
            return super.onStartCommand(intent, flags, startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // chatheadView is null when handleStart returned before building the overlay, and then
        // there is no view to remove.
        if (this.chatheadView != null) {
            this.windowManager.removeView(this.chatheadView);
        }
        isservicerunning = false;
        super.onDestroy();
    }

    // CHECK IF A SERVICE OF THE GIVEN CLASS IS RUNNING
    private boolean isMyServiceRunning(Class<?> cls) {
        // Names are compared as fully qualified class names. Integer.MAX_VALUE asks for the whole
        // list, and from API 26 that list holds only this app's own services.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private int getStatusBarHeight() {
        // 25 dp converted to pixels and rounded up, e.g. density 2.625 gives 65.625, which becomes
        // 66.
        return (int) Math.ceil(getApplicationContext().getResources().getDisplayMetrics().density * 25.0f);
    }

    private void showMsg(final String msg) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // requests.
        return null;
    }
}
