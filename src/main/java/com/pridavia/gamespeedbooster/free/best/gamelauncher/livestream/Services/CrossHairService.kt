/*
 * Runs a foreground service that draws one crosshair image in a system overlay window and lets a
 * bound client move, scale, tint, rotate, fade or swap that image. onCreate posts the ongoing
 * notification, builds the overlay view and its window params from saved preferences, then starts
 * a watcher thread. With the whitelist flag on, the watcher polls every 500 ms for the most
 * recently used package and posts show or hide calls to the main looper according to what Database
 * holds for it. The watcher thread and the main thread share isCrosshairShowing and
 * threadIsTerminate. The change methods only act while the view is attached to the window.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.app.NotificationCompat

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB

import java.util.TreeMap

class CrossHairService : Service() {
    /**
     * Gates only the Log.d tracing in the watcher; error logs are written either way.
     */
    val DEBUG = true
    val TAG="CrosshairService"

    /**
     * Extra key that the notification's stop action sets to true; onStartCommand treats it as a
     * stop request.
     */
    private val SERVICE_STATUS = "makeStop"
    /**
     * The same id goes to startForeground and to cancel in stopNotification, so both refer to one
     * notification.
     */
    private val NOTIFICATION_ID = 5
    /**
     * The single overlay view, created once by initCrossHair and reused; removeView only detaches
     * it, so the icon, tint, scale and rotation set on it carry over to the next show.
     */
    private var crosHairView:View?=null
    /**
     * Passed to every addView and updateViewLayout; x and y mirror currentX and currentY.
     */
    private var crosHaireLayoutParam:WindowManager.LayoutParams?=null
    /**
     * Set on the main thread by showCrosshair and clearAllUiItems and read by the watcher thread
     * to decide whether to post a show or hide.
     */
    private var isCrosshairShowing:Boolean=false
    private lateinit var tinyDB: TinyDB

    /**
     * Stays null until initCrossHair runs, which is why every change method checks it.
     */
    private var wm: WindowManager?=null

    //initial x-position
    private var currentX: Int = 0
    //initial y-position
    private var currentY: Int = 0
    //initial crosshair size
    private var currentSize = 100
    //initial crosshair padding
    private var padding = 20
    //initial crosshair rotation
    private var currentRotation = 0f

    //holds local binder
    private val binder: CrossHairService.CrossHairBinder = CrossHairBinder()


    /**
     * True makes the watcher show the crosshair only for enabled packages; false makes it show
     * everywhere. The loop rereads it each pass, so switching it off mid-run shows the crosshair
     * and ends the loop.
     */
    internal var appWhiteListEnabled=false

    /**
     * Reassigned on each start, so it holds only the latest watcher thread.
     */
    private lateinit var gameWatcherThread: Thread
    /**
     * Cleared by the runnable itself when either of its branches finishes.
     */
    internal var isAppWatcherRunning:Boolean=false

    /**
     * Hands out the in-process binder, through which clients reach this instance's public methods.
     */
    override fun onBind(intent: Intent): IBinder
    {
        return binder
    }

    /**
     * Order matters: tinyDB must exist before initCrossHair reads it, and the view and wm must
     * exist before the watcher posts showCrosshair, which dereferences both with !!.
     */
    override fun onCreate() {
        super.onCreate()
        Log.e("CrossHairService", "Service Started")
        //declaring service as foreground
        startForegroundService()

        tinyDB = TinyDB(this)
        appWhiteListEnabled=tinyDB.getBoolean("default_crosshair_enable", false)


        //initializing crosshair with default value
        initCrossHair()

        //starting app watcher
        startAppWatcher()
    }

    /**
     * Resetting threadIsTerminate lets a watcher that stopped earlier be started again, for
     * example from setIsAppWhiteListEnabled.
     */
    fun startAppWatcher()
    {
        if(!isAppWatcherRunning)
        {
            threadIsTerminate=false
            // Marked running before the thread starts, so a second call in the meantime spawns no
            // second watcher; the thread clears it when it ends.
            isAppWatcherRunning=true
            gameWatcherThread=Thread(checkDataRunnable)
            gameWatcherThread.start()
        }
    }
    /**
     * Runs on the watcher thread; all window changes are posted to the main looper rather than
     * done here.
     */
    private val checkDataRunnable = Runnable {

        //if enabled initializing app watching
        if (DEBUG) Log.d(TAG, "Service thread started")
        // With the whitelist off at start, the else branch shows the crosshair once and exits
        // without polling.
        if(appWhiteListEnabled == true)
        {
            //here is model class obejct to check for existing item in the database
            val database= Database(applicationContext)
            //here do logic to show crosshair over any application
            while (!threadIsTerminate)
            {
                //checking if app whitelist is enabled or not
                if(!appWhiteListEnabled)
                {
                    //if not enable showing crosshair if its not showing already
                    if(!isCrosshairShowing)
                    {
                        Handler(Looper.getMainLooper()).post { showCrosshair()  }
                    }
                    //declaring thread is terminated
                    threadIsTerminate=true
                    break
                }
                try {
                    //checking in for any data available in the database
                    //if have some
                    if (database.any()) {
                        //getting current running app name
                       val packageName: String = printForegroundTask()
                        if (DEBUG) Log.d(TAG, "current running app $packageName")
                        //checking wheather current running app is ours or not
                        //if ours and crosshair not showing show it
                        if(packageName == getPackageName())
                        {
                            if(!isCrosshairShowing) Handler(Looper.getMainLooper()).post { showCrosshair() }
                        }
                        else {
                            //checking current running app is here or not
                            if (database.isAppExist(packageName)) {
                                if (DEBUG) Log.d(TAG, "$packageName found in database")
                                //checking for crosshair value
                                if (database.getCrosshairValue(packageName) == 1) {
                                    if (DEBUG) Log.d(TAG, "$packageName crosshair overlay enabled")
                                    //making visible crosshair
                                    if(!isCrosshairShowing) Handler(Looper.getMainLooper()).post { showCrosshair() }
                                } else {
                                    //making hide crosshair
                                    //for some how if showing
                                    if (isCrosshairShowing) {
                                        // Like the show path, removal is posted to the main looper.
                                        Handler(Looper.getMainLooper()).post { clearAllUiItems() }
                                        if (DEBUG) Log.d(TAG, "$packageName crosshair overlay not enabled")
                                    }
                                }
                            } else {
                                //crosshair not enabled for this app
                                //keep hiding crosshair for this app
                                if (isCrosshairShowing) {
                                    if (DEBUG) Log.d(TAG, "$packageName not found in database")
                                    //clear all ui items if it showing for some how
                                    Handler(Looper.getMainLooper()).post { clearAllUiItems() }
                                }

                            }
                        }
                        // The pause follows only a pass with a non-empty database; both break
                        // paths skip it.
                        try {
                            Thread.sleep(500)
                        } catch (e: Exception) {
                            Log.e(TAG, "" + e.message)
                        }

                    }
                    else
                    {
                        //showing crosshair if its not showing already
                        if(!isCrosshairShowing) Handler(Looper.getMainLooper()).post { showCrosshair()  }
                        //declaring thread is terminated
                        threadIsTerminate=true
                        break
                    }
                }
                catch (e: Exception) {
                    // Any failure in one pass is logged and the loop carries on after the same
                    // pause as a normal pass.
                    Log.e("Error", "ERRPR : " + e.message)
                    Thread.sleep(500)
                }


            }
            // Cleared only after the loop has exited, so startAppWatcher will not spawn a second
            // loop while this one still runs.
            isAppWatcherRunning=false
            if (DEBUG) Log.d(TAG, "Service thread terminated")
            database.close()
        }
        else
        {
            // Cleared before posting, since this branch does no polling.
            isAppWatcherRunning=false
            //showing crosshair anyway
            if(!isCrosshairShowing)
            {
                Handler(Looper.getMainLooper()).post { showCrosshair()  }
            }

        }
    }
    private var isForgroundDeclared = false
    private var mNotificationManager: NotificationManager? = null
    /**
     * Creates the notification channel on Android O and later, builds an ongoing notification with
     * a stop action, and calls startForeground with it.
     */
    private fun startForegroundService(){

        // The package name is the channel id, and the same value goes to the builder below, so the
        // notification lands on this channel.
        val CHANNEL_ID = packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "CrossHair"
            val chan = NotificationChannel(
                CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            chan.lightColor = Color.BLUE
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            val manager = getManager()!!
            manager.createNotificationChannel(chan)
        }

        val notifyIntent =
            Intent(this, CrossHairService::class.java)
        // Brings the service back through onStartCommand, which sees this extra and stops.
        notifyIntent.putExtra(SERVICE_STATUS, true)

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 10 for this
        // intent.
        val notifyPendingIntent = PendingIntent.getService(
            this, 10, notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val action = NotificationCompat.Action.Builder(
            R.drawable.stop,
            "Stop Crosshair",
            notifyPendingIntent
        ).build()

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name) + " is running in background")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .addAction(action)
            .build()


        startForeground(NOTIFICATION_ID, notification)
        isForgroundDeclared = true
    }
    /**
     * Looks the service up once and caches it in mNotificationManager.
     */
    private fun getManager(): NotificationManager? {
        if (mNotificationManager == null) {
            mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager
    }

    /**
     * The watcher's stop flag: set by onDestroy, stopNotification and the watcher itself, reset by
     * startAppWatcher.
     */
    internal var threadIsTerminate=false

    override fun onDestroy() {
        // However the service is stopped, the watcher ends and the overlay goes with it.
        threadIsTerminate=true
        clearAllUiItems()
        super.onDestroy()
    }

    /**
     * Any non-null intent returns START_NOT_STICKY, with or without the extra, and an extra that
     * is false does nothing; only a null intent gets START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if(intent.hasExtra(SERVICE_STATUS))
            {
                if(intent.getBooleanExtra(SERVICE_STATUS,true))
                {
                    stopNotification()
                }
            }
            return START_NOT_STICKY
        }
        return START_STICKY
    }

    /**
     * Stops the watcher, removes the overlay, drops foreground state and the notification, then
     * calls stopSelf. Once no client is bound, onDestroy runs clearAllUiItems again, which finds
     * the view detached and only clears the flag.
     */
    fun stopNotification()
    {
        //declaring thread is terminated
        threadIsTerminate=true
        if (DEBUG) Log.e(TAG, "Stop Notification called")
        if (getManager() != null) {

            try {
                clearAllUiItems()
                stopForeground(true)
                getManager()!!.cancel(NOTIFICATION_ID)
                isForgroundDeclared = false
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }

        }
        stopSelf()
    }

    //this method used to initilaize crosshair view
    private fun initCrossHair()
    {
            // The null check makes this a one-time setup; later calls change nothing.
            if(crosHairView==null)
            {
                //converting dp to pixel for layout param
                val sizePx= Global.dpToPx(currentSize.toFloat(), applicationContext)
                // toInt truncates, so a conversion result of 262.5 gives a 262-pixel window side.
                val pixel = sizePx.toInt()
                // The padding is recomputed from 20 dp, overwriting the field's initial value.
                val cpadding= Global.dpToPx(20f, applicationContext)
                padding =cpadding.toInt()

                val inflate = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
               wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager


                // TYPE_APPLICATION_OVERLAY exists from Android O on; older releases use
                // TYPE_PHONE.
                var drawType =WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    drawType = WindowManager.LayoutParams.TYPE_PHONE
                }

                crosHaireLayoutParam=
                    WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        drawType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                // With a null root the layout's own root params are ignored; only
                // crosHaireLayoutParam sizes the window.
                crosHairView=inflate.inflate(R.layout.crosshair_service,null)

                //getting crosshair icon and updating ui
                val selectedIcon=tinyDB.getInt("default_crosshair_icon",R.drawable.ic_crosshair1)
                crosHairView!!.findViewById<ImageView>(R.id.crossHairImage).setImageResource(selectedIcon)

                //getting crosshair color and updating ui
                val selectedColor=tinyDB.getInt("default_crosshair_color",Global.DEFAULT_CROSSHAIR_COLOR)
                // SRC_ATOP paints the color only where the icon already has pixels, so its
                // transparent parts stay transparent.
                crosHairView!!.findViewById<ImageView>(R.id.crossHairImage).setColorFilter(selectedColor,
                    PorterDuff.Mode.SRC_ATOP)
                // Overrides WRAP_CONTENT with a square window of the converted size. The
                // preference scale below acts on the view, not on these dimensions.
                crosHaireLayoutParam?.width=pixel
                crosHaireLayoutParam?.height=pixel
                //getting crosshair default size and updating ui
                val defaultSize=tinyDB.getFloat("default_crosshair_size",1f)
                crosHairView!!.scaleX=defaultSize
                crosHairView!!.scaleY=defaultSize

                //getting crosshair default opacity and updating ui
                val defaultOpacity=tinyDB.getFloat("default_crosshair_opacity",1f)
                crosHairView!!.alpha=defaultOpacity

                //getting screen height and width
                val displayMetrics = DisplayMetrics()
                wm!!.defaultDisplay.getMetrics(displayMetrics)
                val height = displayMetrics.heightPixels
                val width = displayMetrics.widthPixels


                //getting crosshair default rotation and updating ui
                val defaultRotation=tinyDB.getInt("default_crosshair_rotation",0)
                crosHairView!!.rotation=defaultRotation.toFloat()


                // Padding sits inside the square window, around the image.
                crosHairView?.setPadding(padding,padding,padding,padding)

                //getting default values of x and y from preference
                val defaultXValue=tinyDB.getInt("default_crosshair_x",0)
                val defaultYValue=tinyDB.getInt("default_crosshair_y",0)

                //setting values in current values
                currentX=defaultXValue
                currentY=defaultYValue

                //updating x and y value
                crosHaireLayoutParam?.x=currentX
                crosHaireLayoutParam?.y=currentY

            }
    }
    /**
     * Requires initCrossHair to have run. The attachment check keeps repeated posted calls from
     * adding the view twice, and the flag is set true even when the view was already attached.
     */
    internal fun showCrosshair()
    {
            if(!isCrosshairShowing) {
                if(!crosHairView!!.isAttachedToWindow) wm!!.addView(crosHairView,crosHaireLayoutParam)
            }
            isCrosshairShowing=true
    }
     /**
      * Copes with a view that was never created or is already detached; the flag is cleared in
      * every case.
      */
     fun clearAllUiItems()
    {
          if(crosHairView!=null&&wm!=null)
          {
              if(crosHairView!!.isAttachedToWindow)
              {
                  wm!!.removeView(crosHairView)
              }
          }
        isCrosshairShowing=false
    }

     /**
      * Moves by a delta, not to a position. From 0, changeXPosition(10) returns 10 and then
      * changeXPosition(-5) returns 5. While detached it returns currentX and applies nothing.
      */
     fun changeXPosition(newValue:Int):Int
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                currentX+=newValue
                crosHaireLayoutParam?.x=currentX
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
                return currentX
            }
        }
        return currentX
    }
     /**
      * Only takes effect while attached; otherwise currentX keeps its value and is returned as is.
      */
     fun resetXPosition():Int
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                currentX=0
                crosHaireLayoutParam?.x=currentX
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
                return currentX
            }
        }
        return currentX
    }
     /**
      * Same as resetXPosition but for the vertical offset.
      */
     fun resetYPosition():Int
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                currentY=0
                crosHaireLayoutParam?.y=currentY
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
                return currentY
            }
        }
        return currentY
    }
     /**
      * Same delta rule as changeXPosition, on y.
      */
     fun changeYPosition(newValue:Int):Int
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                currentY+=newValue
                crosHaireLayoutParam?.y=currentY
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
                return currentY
            }
        }
        return currentY
    }
     /**
      * Sets an absolute scale factor. For example, 1.5 draws the view at 150%. currentSize is
      * untouched, so getSize keeps returning the dp size.
      */
     fun changeSize(newValue:Float)
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                //this is used for setting crosshair size
                crosHairView!!.scaleX=newValue
                crosHairView!!.scaleY=newValue
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
            }
        }
    }
     /**
      * Takes an absolute alpha from 0 (invisible) to 1 (opaque).
      */
     fun changeOpacity(newValue:Float)
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                // Set on the root view, as initCrossHair sets the saved opacity.
                crosHairView!!.alpha=newValue
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
            }
        }
    }
     /**
      * Takes a drawable resource id; the color filter on the ImageView stays in place across the
      * swap.
      */
     fun changeCrosshairIcon(icon:Int)
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                crosHairView!!.findViewById<ImageView>(R.id.crossHairImage).setImageResource(icon)
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
            }
        }
    }
     /**
      * Takes absolute degrees. initCrossHair sets the view's rotation without touching
      * currentRotation, so getRotation reports 0f until this method runs.
      */
     fun changeRotation(newValue:Int)
    {
        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                currentRotation=newValue.toFloat()
                crosHairView!!.rotation=currentRotation
                wm!!.updateViewLayout(crosHairView,crosHaireLayoutParam)
            }
        }
    }
     /**
      * Replaces the tint with the same SRC_ATOP mode that initCrossHair uses.
      */
     fun changeColor(newValue:Int)
    {


        if(crosHairView!=null&&wm!=null)
        {
            if(crosHairView!!.isAttachedToWindow)
            {
                crosHairView!!.findViewById<ImageView>(R.id.crossHairImage).setColorFilter(newValue,
                    PorterDuff.Mode.SRC_ATOP)
                wm!!.updateViewLayout(crosHairView, crosHaireLayoutParam)
            }
        }
    }

     /**
      * Getters return the cached fields, not values read back from the view.
      */
     fun getXvalue():Int
    {
        return currentX
    }
     fun getYvalue():Int
    {
        return currentY
    }
     fun getSize():Int
    {
        return currentSize
    }
     fun getRotation():Float
    {
        return currentRotation
    }

     /**
      * Turning the flag on starts a watcher if none is running. Turning it off is picked up by a
      * running loop on its next pass, which then shows the crosshair and exits.
      */
     fun setIsAppWhiteListEnabled(valu:Boolean)
    {
        appWhiteListEnabled=valu
        if(valu)
        {
            if(!isAppWatcherRunning)
            {
                startAppWatcher()
            }
        }
    }

    /**
     * Returns the package with the latest lastTimeUsed among usage stats from the last 1,000,000
     * ms, about 16.7 minutes. It returns "NULL" when the query yields nothing, as it does without
     * usage access.
     */
    internal fun printForegroundTask(): String {

        var currentApp = "NULL"
        currentApp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usm = this.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            val appList = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000,
                time
            )
            if (appList != null && appList.size > 0) {
                // Keyed by lastTimeUsed, so lastKey is the newest use; when two entries share a
                // timestamp, the later one in the list wins.
                val mySortedMap = TreeMap<Long, UsageStats>()
                for (usageStats in appList) {
                    mySortedMap[usageStats.lastTimeUsed] = usageStats
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap[mySortedMap.lastKey()]!!.packageName
                    currentApp
                } else {
                    "NULL"
                }
            } else {
                "NULL"
            }
        } else {
            // Before Lollipop, the first running process is taken as the foreground app.
            val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.runningAppProcesses
            currentApp = tasks[0].processName
            currentApp
        }
        return currentApp
    }
    /**
     * getService returns the outer service, so a client bound in the same process can call its
     * methods directly.
     */
    inner class CrossHairBinder : Binder()
    {
        fun getService():CrossHairService
        {
            return this@CrossHairService
        }
    }
}
