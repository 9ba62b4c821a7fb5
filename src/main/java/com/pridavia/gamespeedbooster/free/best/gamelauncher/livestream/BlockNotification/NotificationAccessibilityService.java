/*
 * Watches notification-state-change accessibility events and records the posting package, title
 * and text of a notification into three parallel TinyDB lists. It records only when the most
 * recently used app is in the Database's app list and the posting package is in its
 * block-notification list. onServiceConnected narrows delivery to notification events,
 * onAccessibilityEvent filters and records each one, and printForegroundTask supplies the
 * foreground package it checks against. Per-package flags in the "Shared" preferences decide
 * whether the title, the text, both or neither are kept as "Contents Hidden" in the title and text
 * fields. onCreate starts a background-priority HandlerThread and binds a handler to its looper.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BlockNotification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class NotificationAccessibilityService extends AccessibilityService {
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    TinyDB tinyDB;

    int id1;
    /**
     * Instance fields, so they keep the last event's values until the next recorded event
     * overwrites both in one of the four branches below.
     */
    String title="Contents Hidden",text="Contents Hidden";
    Bitmap bitmap;




    @Override
    protected void onServiceConnected() {

        Log.v("Tortuga", "AccessibilityService Connected");

        // A fresh info object replaces whatever service configuration was set before, so only
        // notification-state events are delivered from here on.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Events of the same type are delivered at most once per 100 ms.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }
    @Override
    public void onCreate() {
        // Start a background-priority thread for the service handler.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    @SuppressLint("NewApi")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.v("Tortuga", "FML");
        // A new Database is opened for every event.
        Database db=new Database(getApplicationContext());

        // Both lookups must pass. When printForegroundTask finds no usage data it returns the
        // literal "NULL", which then has to be in the app list for anything to be recorded.
        if(db.isAppExist(printForegroundTask())&&db.isBlockNotificationAppExist(event.getPackageName().toString())){
            // Checked again so that any other event type that still arrives is ignored.
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                tinyDB = new TinyDB(this);

                // Holds per-package flags keyed as package + "Title" and package + "Text". A
                // non-null value marks that part to be hidden.
                SharedPreferences sharedPreferences=getSharedPreferences("Shared",Context.MODE_PRIVATE);

                Parcelable parcelable = event.getParcelableData();
                // A toast's event carries no notification: there is nothing to log.
                if (!(parcelable instanceof Notification)) return;
                Notification notification = (Notification) parcelable;

                Bundle bundle =null;

                // Notification.extras only exists from API 19, so below that the bundle stays
                // null.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    bundle =  notification.extras;

                }

                    // For example, if "com.x" has "com.xTitle" stored but no "com.xText", the
                    // second branch runs: the title stays hidden and the text is taken from
                    // EXTRA_TEXT.
                    if(sharedPreferences.getString(event.getPackageName()+"Title",null)!=null&&sharedPreferences.getString(event.getPackageName()+"Text",null)!=null)
                    {
                       title="Contents Hidden";
                       text="Contents Hidden";
                    }else if(sharedPreferences.getString(event.getPackageName()+"Title",null)!=null&&sharedPreferences.getString(event.getPackageName()+"Text",null)==null){
                        // Title and text are read as CharSequence, as styled text is not a
                        // String, and kept as plain strings.
                        text=Objects.toString(bundle.getCharSequence(Notification.EXTRA_TEXT), null);
                        title="Contents Hidden";
                    }else if(sharedPreferences.getString(event.getPackageName()+"Title",null)==null&&sharedPreferences.getString(event.getPackageName()+"Text",null)!=null){
                        title=Objects.toString(bundle.getCharSequence(Notification.EXTRA_TITLE), null);
                        text="Contents Hidden";
                    }else{
                        title=Objects.toString(bundle.getCharSequence(Notification.EXTRA_TITLE), null);
                        text=Objects.toString(bundle.getCharSequence(Notification.EXTRA_TEXT), null);
                    }

                String packageNmae = String.valueOf(event.getPackageName());
                // The three lists are read, appended and written back in the same order, so index
                // i in each describes the same notification.
                ArrayList<String> packagenamelist=tinyDB.getListString("notiPackage");
                packagenamelist.add(event.getPackageName().toString());
                tinyDB.putListString("notiPackage",packagenamelist);

                ArrayList<String> titlelist=tinyDB.getListString("notiTitle");
                // The stored lists take the title and text straight from the extras, not from the
                // title and text fields chosen above.
                titlelist.add(Objects.toString(bundle.getCharSequence(Notification.EXTRA_TITLE), null));
                tinyDB.putListString("notiTitle",titlelist);

                ArrayList<String> msglist=tinyDB.getListString("notiMessage");
                msglist.add(Objects.toString(bundle.getCharSequence(Notification.EXTRA_TEXT), null));
                tinyDB.putListString("notiMessage",msglist);

                // Any exception thrown by the two cancel calls is logged and kept from leaving the
                // event callback.
                try {
                    NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Casting milliseconds to int keeps only the low 32 bits of the clock value.
                    int timeStamp = (int) System.currentTimeMillis();
                    mNotificationManager.cancel(timeStamp);
                    mNotificationManager.cancel(Integer.valueOf(packageNmae));
                } catch (Exception e) {
                    Log.i("tag", "tag noti posted" + e.toString());

                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Returns the package with the latest last-used time on API 21 and up, or the first running
     * process name on older versions. It returns "NULL" when no usage data comes back.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm =  (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is the last 1000 * 1000 = 1,000,000 ms, about 16.7 minutes. The product
            // fits in an int.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);

            if (appList != null && appList.size() > 0) {
                // Most recently used package is the last key
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time, so the map's last key is the most recent app. When
                    // two entries share a timestamp, the later one in the list replaces the
                    // earlier.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            // Takes the first entry of the running-process list as the foreground app.
            currentApp = tasks.get(0).processName;
        }

        return currentApp;
    }


    @Override
    public void onInterrupt() {
    }
    /**
     * Adds nothing beyond binding the handler to the looper passed in.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
    }
}
