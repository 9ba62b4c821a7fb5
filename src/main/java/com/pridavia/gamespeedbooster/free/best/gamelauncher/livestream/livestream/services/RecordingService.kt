/*
 * Records the device screen to an MP4 file from a foreground service, shows a draggable floating
 * bubble with the elapsed time, and handles start, stop, mute and unmute commands sent as an int
 * extra named "recording". A START_STREAM command creates the RtmpDisplay. A bound client then
 * takes the capture intent from getStreamerIntent and passes its result to startStreaming, which
 * prepares the encoders, creates the file, starts recording, posts the stop notification and
 * starts a one-second counter. The counter runs on a java.util.Timer thread, reports to an
 * optional listener and posts the time text to the bubble on the main thread. stopRecording tears
 * things down in order, and the stopingservice flag keeps pending bubble animations from touching
 * the removed view.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.LiveStreamTimeListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamOptionsActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import com.pedro.rtplibrary.rtmp.RtmpDisplay

import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * The service is both started by intents and bound through RecordingBinder. onCreate and every
 * onStartCommand call startRecordingForegroundService, so the service is in the foreground before
 * any command is handled.
 */
class RecordingService : Service() {

    private val TAG = "RecordingService"
    private var mNotificationManager: NotificationManager? = null
    /**
     * This is the id of the stop notification posted by initNotification. The foreground
     * notification uses id 2, so stopNotification and stopForeground remove two separate
     * notifications.
     */
    private val NOTIFICATION_ID = 12345

    private val mBinder = RecordingBinder()
    companion object {
        // Holds the started instance for code that has no binder. Nothing in the shown code clears
        // it when the service stops.
        var mInstance: RecordingService? = null

        val serviceInstance: RecordingService?
            get() = mInstance
    }

    /**
     * Every bind returns the same binder, so all clients reach this one service object.
     */
    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Gives bound clients the service itself, so they can call startStreaming, getStreamerIntent
     * and setLiveStreamTimeListener directly.
     */
    inner class RecordingBinder : Binder() {
        val service: RecordingService get() = this@RecordingService
    }


    /**
     * Only one listener is kept, and a later call replaces it. RecordingCounter calls it from the
     * Timer thread, not the main thread.
     */
    private var recoringTimerListener: LiveStreamTimeListener? = null
    fun setLiveStreamTimeListener(listener: LiveStreamTimeListener){
        recoringTimerListener = listener
    }
    override fun onCreate() {
        super.onCreate()
        startRecordingForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The static instance is set only here, so serviceInstance is null until the first start
        // command.
        mInstance = this
        startRecordingForegroundService()
        if (intent != null) {
            val bun = intent.extras
            // The extras must be present, or the !! throws. If the intent has extras but no
            // "recording" key, the command defaults to START_STREAM.
            var command = bun!!.getInt("recording", StreamingConst.START_STREAM)
            if (command == StreamingConst.START_STREAM) {
                // This is cleared so that the bubble animations of the new recording run.
                // stopRecording sets it to true.
                stopingservice = false
                // Only creates the RtmpDisplay, or keeps the existing one. Capture starts later,
                // when a client calls startStreaming with the user's permission result.
                setupStreamer()
            } else if (command == StreamingConst.STOP_STREAM) {
                stopRecording()
            } else if (command == StreamingConst.MUTE_AUDIO) {
                if (rtmpDisplay != null) {
                    // Mute and unmute act only while the display is streaming or recording, and
                    // each is a no-op when the audio is already in the requested state.
                    if (!rtmpDisplay!!.isStreaming && !rtmpDisplay!!.isRecording) return START_STICKY
                    if (!rtmpDisplay!!.isAudioMuted) {
                        rtmpDisplay!!.disableAudio()
                    }
                }
            } else if (command == StreamingConst.UNMUTE_AUDIO) {
                if (rtmpDisplay != null) {
                    if (!rtmpDisplay!!.isStreaming && !rtmpDisplay!!.isRecording) return START_STICKY
                    if (rtmpDisplay!!.isAudioMuted) {
                        rtmpDisplay!!.enableAudio()
                    }
                }
            }
        } else {
            // A null intent reaches this branch when the system restarts the sticky service.
            // Nothing is resumed; the constant is only logged.
            Log.e("StreamingService", StreamingConst.STREAM_URL)
        }
        return START_STICKY
    }

    /**
     * Removes only the stop notification (id 12345). A failure from the manager is logged and does
     * not stop the teardown.
     */
    private fun stopNotification() {


        if (getManager() != null) {
            try {
                getManager()!!.cancel(NOTIFICATION_ID)
            } catch (ex: Exception) {
                Log.e(TAG, "" + ex.message)
            }

        }
    }

    /**
     * Teardown runs in this order: the global flag, the camera service, the counter, both
     * notifications, the overlay, the recorder, and finally the service. A STOP_STREAM from the
     * notification action or its content tap leads here.
     */
    private fun stopRecording() {
        StreamingConst.isstreaming = false
        val manager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        if (Global.isMyServiceRunning(CameraService::class.java, manager)) {
            if (CameraService.instance != null) {
                CameraService.instance!!.stopCameraService()
            }
        }
        // Stopping the counter first keeps RecordingCounter from posting text updates to a bubble
        // that is about to be removed.
        secTimer.cancel()
        this.stopForeground(true)
        stopNotification()
        // This is set before the view is removed, so edge animations still running from moveToLeft
        // or moveToRight skip their updateViewLayout calls on the detached view.
        stopingservice = true
        if (bubbleIconView != null) {
            bubbleIconView!!.setOnTouchListener(null)
            // The listener is detached and the field is nulled, so a second STOP_STREAM skips this
            // block instead of removing the view twice.
            windowManager!!.removeView(bubbleIconView)
            bubbleIconView = null
        }
        if (rtmpDisplay != null) {
            if (rtmpDisplay!!.isRecording) {
                rtmpDisplay!!.stopRecord()
            }
        }
        stopSelf()
    }

    /**
     * The manager is fetched on first use and cached for later calls.
     */
    private fun getManager(): NotificationManager? {
        if (mNotificationManager == null) {
            mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager
    }

    private var stopingservice = false

    /**
     * Precondition: rtmpDisplay must already be set by a START_STREAM command, or the !! calls
     * throw. resultCode and data are the screen-capture permission result for the intent from
     * getStreamerIntent.
     */
    fun startStreaming(resultCode: Int, data: Intent) {
        projectionManagerData = data
        projectionManagerResultCode = resultCode
        val metrics = resources.displayMetrics
        val preferences = this.getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE)

        val vresolution = StreamingConst.getVideoResolution(preferences, this)

        val enableMicrophone = preferences.getBoolean(this.getString(R.string.enable_microphone), true)

        // The && short-circuits, so video is not prepared if audio preparation fails. The video is
        // 30 fps, rotation 0, at the screen density, and its bitrate is the stored value times
        // 1024; a stored 2500 becomes 2,560,000.
        if (rtmpDisplay!!.prepareAudio() && rtmpDisplay!!.prepareVideo(vresolution.width, vresolution.height, 30, vresolution.bitrate * 1024, 0, metrics.densityDpi)) {
            // Audio is prepared even when the microphone preference is off, then disabled, so it
            // can still be re-enabled by UNMUTE_AUDIO.
            if (!enableMicrophone) {
                rtmpDisplay!!.disableAudio()
            }
            rtmpDisplay!!.setIntentResult(resultCode, data)
            startRecordingForegroundService()
            initNotification()
            // The output folder is created on demand. The mkdirs result is only logged, and a
            // failure shows up later as an exception from file creation.
            val folder = File(StreamingConst.STORAGE_PATH);
            if (!folder.exists()) {
                val dirs = folder.mkdirs()
                Log.d("MyMessage", "DIRECTORIES CREATED  : " + dirs);
                folder.mkdir()
                Log.d("MyMessage", "DIRECTORY CREATED  : " + dirs);

            }

            try {
                // The timestamp in milliseconds gives each recording its own file name, such as
                // Record_1700000000000.mp4.
                val filepath = StreamingConst.STORAGE_PATH + "/Record_" + System.currentTimeMillis() + ".mp4"
                Log.d("MyMessage", "FILE PATH  : " + filepath);
                val f = File(filepath);
                if (!f.getParentFile().exists()) {
                    val parentDirsCreated = f.getParentFile().mkdirs()
                    Log.d("MyMessage", "DIRECTORIES CREATED 2 : " + parentDirsCreated);
                }
                if (!f.exists()) {
                    val fileCreated = f.createNewFile()
                    Log.d("MyMessage", "FILE CREATED 3 : " + fileCreated);
                }
                f.createNewFile()
                rtmpDisplay!!.startRecord(filepath)
                val handler = Handler()
                // Asks the media scanner to index the new file one second after recording starts.
                // The Handler uses the looper of the calling thread.
                handler.postDelayed({
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(File(filepath))
                    this.sendBroadcast(intent)
                }, 1000)
                showBubbleIcon()
                // Each timer tick adds one second to the recording counter. The first tick runs
                // immediately, so the count reads 1 right away. Each recording counts on a timer
                // of its own, from 0.
                secTimer.cancel()
                // A cancelled java.util.Timer accepts no new tasks, so a fresh Timer is needed for
                // each recording.
                secTimer = Timer()
                recordingSecs = 0
                secTimer.scheduleAtFixedRate(RecordingCounter(), 0, 1000);
            } catch (e: Exception) {
                e.printStackTrace()
                stopSelf()
            }

        } else {
            // When preparation fails, only this toast is shown; the service keeps running and no
            // recording starts.
            Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show()
        }
    }

    private var windowManager: WindowManager? = null;
    private var bubbleIconView: View? = null

    /**
     * The bubble appears only on API 23 and higher, and only with the overlay permission.
     * Otherwise recording continues with no overlay and no tap target for the options screen.
     */
    private fun showBubbleIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                bubbleIconView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.bubble_icon, null) as FrameLayout
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // szWindow receives the screen size. The edge snapping and the vertical clamp
                    // in the touch handler both read it.
                    windowManager!!.defaultDisplay.getSize(szWindow)
                } else {
                    val displayMetrics = DisplayMetrics()
                    windowManager!!.defaultDisplay.getMetrics(displayMetrics)
                    val w = displayMetrics.widthPixels
                    val h = displayMetrics.heightPixels
                    szWindow.set(w, h)
                }

                val layoutFlag: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
                }

                // FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
                // FLAG_LAYOUT_NO_LIMITS lets the bubble move past the screen edges during the
                // bounce animation.
                val mParams = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layoutFlag,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                )
                // With top-left gravity, x and y are pixel offsets from the top-left corner, so
                // the bubble starts at the left edge, 100 px down.
                mParams.gravity = Gravity.TOP or Gravity.LEFT
                mParams.x = 0
                mParams.y = 100
                var liveStreamText = bubbleIconView!!.findViewById<View>(R.id.liveStreamTxt) as RobotoRegular
                liveStreamText.text = "Recording"

                // A single handler covers tap, drag and release. It returns true for every event,
                // so the view consumes the whole gesture.
                bubbleIconView!!.setOnTouchListener(object : View.OnTouchListener {

                    internal var time_start: Long = 0
                    internal var time_end: Long = 0
                    internal var inBounded = false
                    internal var remove_img_width = 0
                    internal var remove_img_height = 0

                    // isLongclick and inBounded are only written, never read, in this handler.
                    internal var isLongclick = false
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (bubbleIconView != null) {
                            val mLayoutParams = bubbleIconView!!.layoutParams as WindowManager.LayoutParams
                            val x_cord = event.rawX.toInt()
                            val y_cord = event.rawY.toInt()
                            when (event.action) {
                                // Saves the raw touch point and the bubble's current offsets as
                                // the origin for MOVE and UP, then enlarges the icon to 1.3x over
                                // 300 ms.
                                MotionEvent.ACTION_DOWN -> {
                                    time_start = System.currentTimeMillis()
                                    x_init_cord = x_cord
                                    y_init_cord = y_cord
                                    x_init_margin = mLayoutParams.x
                                    y_init_margin = mLayoutParams.y
                                    var objAnimX = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<View>(R.id.liveIcon) as RelativeLayout, "scaleX", 1.3f)
                                    var objAnimY = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<View>(R.id.liveIcon) as RelativeLayout, "scaleY", 1.3f)
                                    objAnimX.setDuration(300)
                                    objAnimY.setDuration(300)
                                    var animSetXY = AnimatorSet()
                                    animSetXY.play(objAnimX).with(objAnimY)
                                    animSetXY.start()
                                }
                                MotionEvent.ACTION_UP -> {
                                    isLongclick = false
                                    val x_diff = x_cord - x_init_cord
                                    val y_diff = y_cord - y_init_cord

                                    // A tap means a finger movement under 20 px on both axes and a
                                    // press shorter than 150 ms. For example, a 10 px drift
                                    // released after 120 ms opens the options, while the same
                                    // drift held for 200 ms does not.
                                    if (Math.abs(x_diff) < 20 && Math.abs(y_diff) < 20) {
                                        time_end = System.currentTimeMillis()
                                        if ((time_end - time_start) < 150) {
                                            showStreamOptions()
                                        }
                                    }
                                    // The final y is clamped between 0 and the screen height minus
                                    // the bubble height and the estimated status bar. With a 1920
                                    // px screen, a 150 px bubble and a 75 px bar, the largest y is
                                    // 1695.
                                    var y_cord_Destination = y_init_margin + y_diff
                                    val barHeight = getStatusBarHeight()
                                    if (y_cord_Destination < 0) {
                                        y_cord_Destination = 0
                                    } else if (y_cord_Destination + (bubbleIconView!!.height + barHeight) > szWindow.y) {
                                        y_cord_Destination = szWindow.y - (bubbleIconView!!.height + barHeight)
                                    }
                                    // This y takes effect on the next updateViewLayout, which the
                                    // edge animation started by resetPosition performs.
                                    mLayoutParams.y = y_cord_Destination
                                    inBounded = false
                                    resetPosition(x_cord)
                                    var objAnimX = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<View>(R.id.liveIcon) as RelativeLayout, "scaleX", 1.0f)
                                    var objAnimY = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<View>(R.id.liveIcon) as RelativeLayout, "scaleY", 1.0f)
                                    objAnimX.setDuration(300)
                                    objAnimY.setDuration(300)
                                    var animSetXY = AnimatorSet()
                                    animSetXY.play(objAnimX).with(objAnimY)
                                    animSetXY.start()
                                }
                                // While dragging, the bubble follows the finger delta from the
                                // DOWN origin with no clamping. Clamping and edge snapping happen
                                // only on UP.
                                MotionEvent.ACTION_MOVE -> {
                                    val x_diff_move = x_cord - x_init_cord
                                    val y_diff_move = y_cord - y_init_cord
                                    val x_cord_Destination = x_init_margin + x_diff_move

                                    val y_cord_Destination = y_init_margin + y_diff_move
                                    mLayoutParams.x = x_cord_Destination
                                    mLayoutParams.y = y_cord_Destination
                                    windowManager!!.updateViewLayout(bubbleIconView, mLayoutParams)
                                }


                            }
                        }
                        return true
                    }
                })

                val params = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                )
                params.gravity = Gravity.TOP or Gravity.LEFT
                windowManager!!.addView(bubbleIconView, mParams)
            }
        }
    }

    /**
     * Estimates the status bar as 25 dp, rounded up. At a density of 2.75, this is ceil(68.75) =
     * 69 px.
     */
    private fun getStatusBarHeight(): Int {
        return Math.ceil((25 * applicationContext.resources.displayMetrics.density).toDouble()).toInt()
    }

    private var projectionManagerData: Intent? = null
    /**
     * These hold the last values passed to startStreaming. -123 marks that startStreaming has not
     * run yet.
     */
    private var projectionManagerResultCode = -123

    /**
     * Opens the options screen as a new task, which a service context requires. If the activity
     * instance already exists, its options layout is hidden instead.
     */
    private fun showStreamOptions() {
        if (StreamOptionsActivity.getInstance() == null) {
            val cameraIntent = Intent(this, StreamOptionsActivity::class.java)
            cameraIntent.putExtra("streamPlatform", "recording")
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(cameraIntent)
        } else {
            StreamOptionsActivity.getInstance()!!.hideOptionsLayout();
        }
    }

    private var szWindow = Point()
    private var isLeft = true
    private var x_init_cord: Int = 0
    private var y_init_cord: Int = 0
    private var x_init_margin: Int = 0
    private var y_init_margin: Int = 0
    private fun resetPosition(x_cord_now: Int) {
        // A release in the right half of the screen animates the bubble to the right edge, and a
        // release in the left half animates it to the left edge. isLeft records the side it is
        // moving to.
        if (x_cord_now > szWindow.x / 2) {
            isLeft = false
            moveToRight(x_cord_now)
        } else {
            isLeft = true
            moveToLeft(x_cord_now)
        }

    }

    /**
     * The bubble starts at minus the release's distance from the right edge and swings in a
     * decaying bounce toward x = 0. With a 1080 px screen and a release at 300, the first tick
     * puts it at -780.
     */
    private fun moveToLeft(current_x_cord: Int) {
        val x = szWindow.x - current_x_cord
        // This is a 500 ms timer that ticks every 5 ms, so there are about 100 ticks. onFinish
        // sets the exact resting value whatever the last tick left.
        object : CountDownTimer(500, 5) {
            var mParams = bubbleIconView!!.layoutParams as LayoutParams

            override fun onTick(t: Long) {
                if (!stopingservice) {

                    // The step counts ticks from 0 at the start to about 99 at the end, using
                    // integer division of the elapsed milliseconds by 5.
                    val step = (500 - t) / 5
                    mParams.x = 0 - bounceValue(step, x.toLong()).toInt()
                    windowManager!!.updateViewLayout(bubbleIconView, mParams)
                }
            }

            override fun onFinish() {
                if (!stopingservice) {
                    mParams.x = 0
                    windowManager!!.updateViewLayout(bubbleIconView, mParams)
                }
            }
        }.start()
    }


    /**
     * The bubble rests at the screen width minus the bubble width, and starts offset to the right
     * by the release x. With a 1080 px screen, a 100 px bubble and a release at 800, it moves from
     * 1780 toward 980.
     */
    private fun moveToRight(current_x_cord: Int) {
        object : CountDownTimer(500, 5) {
            var mParams = bubbleIconView!!.layoutParams as LayoutParams

            override fun onTick(t: Long) {
                if (!stopingservice) {

                    val step = (500 - t) / 5
                    // The bubble width is read on every tick, so the resting position follows the
                    // view's current measured width.
                    this.mParams.x = szWindow.x + bounceValue(step, current_x_cord.toLong()).toInt() - bubbleIconView!!.width
                    windowManager!!.updateViewLayout(bubbleIconView, this.mParams)
                }
            }

            override fun onFinish() {
                if (!stopingservice) {
                    this.mParams.x = szWindow.x - bubbleIconView!!.width
                    windowManager!!.updateViewLayout(bubbleIconView, this.mParams)
                }
            }
        }.start()
    }


    /**
     * Returns a damped cosine: the full scale at step 0, scale × 0.577 × 0.697 ≈ 0.40 × scale at
     * step 10, and a negative value past step 20 (overshoot). By step 99 it is below 0.5% of the
     * scale.
     */
    private fun bounceValue(step: Long, scale: Long): Double {
        return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step)
    }

    private var rtmpDisplay:RtmpDisplay? = null

    private fun setupStreamer() {
        // Because getInstance returns the existing display when there is one, repeated
        // START_STREAM commands reuse one RtmpDisplay.
        rtmpDisplay = getInstance()
    }

    /**
     * Returns the current display, or a new one without storing it. Only setupStreamer keeps the
     * result.
     */
    fun getInstance(): RtmpDisplay {
        return if (rtmpDisplay == null) {
            RtmpDisplay(applicationContext, true, null)
        } else rtmpDisplay!!
    }

    /**
     * Returns null until a START_STREAM command has created the display. Otherwise it returns the
     * display's intent, whose result is passed to startStreaming.
     */
    fun getStreamerIntent(): Intent? {
        return if (rtmpDisplay == null) {
            null
        } else rtmpDisplay!!.sendIntent()
    }


    private var secTimer: Timer = Timer()
    private var recordingSecs = 0

    /**
     * Runs once a second on the Timer thread. The count and the listener call happen there, while
     * the bubble text is changed only on the main looper.
     */
    inner class RecordingCounter : TimerTask() {
        override fun run() {
            recordingSecs++
            if (recoringTimerListener != null) {
                recoringTimerListener!!.onTimeChange(recordingSecs);
            }
            // The posted block reads recordingSecs when it runs on the main thread, so it shows
            // the latest count at that moment.
            Handler(Looper.getMainLooper()).post({
                if (bubbleIconView != null) {
                    val timer = bubbleIconView!!.findViewById<View>(R.id.liveStreamTime) as RobotoRegular
                    timer.text = StreamingConst.timeConversion(recordingSecs)
                }
            })
        }
    }

    private var isForgroundDeclared = false


    /**
     * Posts a high-importance notification on its own channel, separate from the silent foreground
     * notification. Its content tap and its action both deliver STOP_STREAM to this service.
     */
    private fun initNotification() {
        val CHANNEL_ID = packageName + "_" + NOTIFICATION_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(CHANNEL_ID, "LiveStreaming Twitch", importance)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            getManager()!!.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        val stopintent = Intent(this, RecordingService::class.java)
        stopintent.putExtra("recording", StreamingConst.STOP_STREAM)
        // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent, so
        // only the newest one stays valid.
        val pendingstopintent = PendingIntent.getService(this, 10, stopintent, PendingIntent.FLAG_CANCEL_CURRENT)
        val stopintentnaction = NotificationCompat.Action.Builder(R.drawable.stop, "Stop Recording", pendingstopintent).build()

        builder.setSmallIcon(R.drawable.notification_anim).setContentTitle("Local Recording").setContentText("Tap to stop recording").setAutoCancel(false).setContentIntent(pendingstopintent).addAction(stopintentnaction)

        builder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))

        getManager()!!.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * This runs from onCreate, from every onStartCommand and from startStreaming. The channel
     * creation is repeated each time, and startForeground with id 2 updates the same notification.
     */
    private fun startRecordingForegroundService() {
        val CHANNEL_ID = packageName
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Importance NONE on the package-named channel keeps this running-service notice out
            // of the way, while the stop notification uses high importance.
            val importance = NotificationManager.IMPORTANCE_NONE
            val notificationChannel = NotificationChannel(CHANNEL_ID, "Live Streaming", importance)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            getManager()!!.createNotificationChannel(notificationChannel)
        }

        startForeground(2, NotificationCompat.Builder(this, CHANNEL_ID).setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name) + " is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build())
        isForgroundDeclared = true
    }
}
