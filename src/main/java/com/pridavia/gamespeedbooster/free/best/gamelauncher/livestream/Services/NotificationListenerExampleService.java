package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Removes notifications while a game is in front: when the foreground app is a saved game with
 * notification blocking on (Games.block_notification) and the posting app is on the
 * BlockNotificationsApps list, the notification is cancelled as soon as it is posted.
 */
public class NotificationListenerExampleService extends NotificationListenerService {
    private Database database;

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened once for the life of the service and closed in onDestroy.
        database = new Database(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (database.isNotificationBlock(printForegroundTask())
                && database.isBlockNotificationAppExist(sbn.getPackageName())) {
            cancelNotification(sbn.getKey());
        }
    }

    /**
     * The foreground app found the same way as NotificationAccessibilityService: the most recently
     * used package in usage stats of the last 1000 s, or "NULL" when there is none.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // 1000 * 1000 is int arithmetic giving 1,000,000 ms, well within range before it is
        // widened to long.
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        if (appList != null && appList.size() > 0) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : appList) {
                // Keyed by the last use time. Two stats with the same time keep whichever comes
                // later in the list.
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            // lastKey is the newest time, so this gives the most recently used package.
            currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
        }
        return currentApp;
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
