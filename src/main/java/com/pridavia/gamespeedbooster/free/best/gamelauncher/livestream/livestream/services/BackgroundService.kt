package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.BoostingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.BoostingService_Small
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB

/**
 * The game watcher. While auto boost or the app overlay is on (and battery saving is off) it runs
 * in the foreground and reads, every POLL_MS, which app came to the front (usage events: needs the
 * usage access MainActivity asks for). When a game saved in Games with its overlay on arrives in
 * front, it starts the boost once for that arrival: BoostingService's full overlay with auto boost
 * on, otherwise BoostingService_Small's bubble with the app overlay on. Our own screens (the
 * in-game panel) do not count as leaving the game.
 *
 * Extras: "stopOrRun" = StreamingConst.STOP_BACKGROUND_SERVICE stops it; "isShowBoosting" (a game
 * was just launched from the games grid) gives the next saved game to arrive in front within
 * SHOW_BOOSTING_MS the full boost, whatever the settings.
 */
class BackgroundService : Service() {

    /**
     * Posts to the main thread, where onStartCommand also runs, so the fields below are only
     * touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var watching = false
    /**
     * Start of the next usage-event query window, in epoch milliseconds.
     */
    private var lastPoll = 0L
    /**
     * The last package seen arriving in front; a game counts again only after something else has
     * come to the front.
     */
    private var lastFrontApp: String? = null
    private var showBoostingUntil = 0L
    private val database by lazy { Database(this) }

    private val poll = object : Runnable {
        override fun run() {
            checkFrontApp()
            // A pending grid launch keeps polling alive even when both settings are off; the loop
            // ends once neither holds.
            if (shouldWatch() || isBoostPending()) {
                handler.postDelayed(this, POLL_MS)
            } else {
                stopWatching()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        setUpNotification()
        // The first query reaches 10 s back, so a game brought to the front just before the
        // service started is still seen.
        lastPoll = System.currentTimeMillis() - SHOW_BOOSTING_MS
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent (sticky restart) compares as not equal, so it runs rather than stops.
        if (intent?.getIntExtra("stopOrRun", StreamingConst.RUN_BACKGROUND_SERVICE) == StreamingConst.STOP_BACKGROUND_SERVICE) {
            stopWatching()
            return START_NOT_STICKY
        }
        if (intent?.getBooleanExtra("isShowBoosting", false) == true) {
            // The grid has just launched the game; its arrival is still to come, and counts even
            // when the same game was in front before.
            showBoostingUntil = System.currentTimeMillis() + SHOW_BOOSTING_MS
            lastFrontApp = null
        }
        // Nothing to watch and no pending launch: the service ends without polling.
        if (!shouldWatch() && !isBoostPending()) {
            stopWatching()
            return START_NOT_STICKY
        }
        // Repeated start commands must not post a second poll loop.
        if (!watching) {
            watching = true
            handler.post(poll)
        }
        // After a kill the system restarts the service with a null intent, which resumes watching.
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(poll)
        database.close()
        super.onDestroy()
    }

    private fun setUpNotification() {
        val channelId = "my_channel_01"
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(channelId, "App Launch Check Service", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            channel.enableLights(false)
            channel.enableVibration(false)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Game Booster")
            .setContentText("Keeping watch for boost.")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .build()
        // Runs in onCreate, so the service is in the foreground before any start command is
        // handled, a stop command included.
        startForeground(FOREGROUND_NOTIFICATION_ID, notification)
    }

    private fun stopWatching() {
        watching = false
        handler.removeCallbacks(poll)
        // true also removes the notification.
        stopForeground(true)
        stopSelf()
    }

    private fun settings() = TinyDB(this)

    private fun isAutoBoostOn(): Boolean {
        val tinyDB = settings()
        return !tinyDB.getBoolean(getString(R.string.batterySavingMode), false) &&
                tinyDB.getBoolean(getString(R.string.autoBoost), false)
    }

    private fun isAppOverlayOn(): Boolean {
        val tinyDB = settings()
        return !tinyDB.getBoolean(getString(R.string.batterySavingMode), false) &&
                tinyDB.getBoolean(getString(R.string.enableAppOverlay), true)
    }

    private fun shouldWatch() = isAutoBoostOn() || isAppOverlayOn()

    private fun isBoostPending() = System.currentTimeMillis() < showBoostingUntil

    /**
     * Starts the boost when a saved game with its overlay on has just arrived in front.
     */
    private fun checkFrontApp() {
        val front = readFrontApp() ?: return
        // Our own package is ignored without updating lastFrontApp, so going back from the in-game
        // panel to the game is not a new arrival.
        if (front == packageName || front == lastFrontApp) {
            return
        }
        // Set before the database check, so any non-game in front lets the next arrival of a game
        // count again.
        lastFrontApp = front
        if (!database.isAppExistForOverlay(front)) {
            return
        }
        val boost = when {
            // A pending grid launch wins over the settings and gets the full overlay.
            isBoostPending() || isAutoBoostOn() -> BoostingService::class.java
            isAppOverlayOn() -> BoostingService_Small::class.java
            else -> return
        }
        // Closes the pending window, so only one arrival gets the grid's full boost.
        showBoostingUntil = 0L
        Log.e("MyMessage", "GAME IN FRONT : $front -> ${boost.simpleName}")
        startService(Intent(this, boost).putExtra("launchedapp", front))
    }

    /**
     * The package of the last activity to come to the front since the previous poll, or null
     * when none did.
     */
    private fun readFrontApp(): String? {
        val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager? ?: return null
        val now = System.currentTimeMillis()
        val events = usageStatsManager.queryEvents(lastPoll, now) ?: return null
        // Only advanced when the query returned, so a failed query is covered again by the next
        // one.
        lastPoll = now
        var front: String? = null
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // The last MOVE_TO_FOREGROUND wins: if A then B came to the front within one poll, B
            // is returned.
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.packageName
            }
        }
        return front
    }

    companion object {
        private const val FOREGROUND_NOTIFICATION_ID = 2014
        private const val POLL_MS = 1000L
        private const val SHOW_BOOSTING_MS = 10000L
    }
}
