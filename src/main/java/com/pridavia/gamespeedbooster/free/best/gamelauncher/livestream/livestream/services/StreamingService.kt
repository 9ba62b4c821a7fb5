/*
 * Runs a screen-capture RTMP live stream as a started and bound service. onStartCommand reads the
 * "stream" extra to create the RtmpDisplay, stop, mute or unmute. A bound client then calls
 * startStreaming with the screen-capture result, which sends to StreamingConst.STREAM_URL and can
 * also record an MP4. Once the RTMP connection succeeds, a live notification appears and a Timer
 * runs LiveStreamCounter every second: it updates the clock on a draggable overlay bubble, checks
 * connectivity on every fifth tick, and stops or restarts the stream as the network drops and
 * returns. The bubble snaps to the nearer screen edge with a damped bounce, and a quick tap
 * toggles the options panel. Stopping ends a stored Facebook live video and removes the publish
 * permission through the Graph API before the service stops itself.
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
import android.content.SharedPreferences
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
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.LiveStreamTimeListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.UIStreamStatusListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamOptionsActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import com.pedro.rtplibrary.rtmp.RtmpDisplay

import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import net.ossrs.rtmp.ConnectCheckerRtmp

import org.json.JSONObject

open class StreamingService : Service(), ConnectCheckerRtmp {


    /**
     * Returned by onBind. getService gives bound clients this instance so they can call
     * startStreaming, getStreamerIntent and the listener setters.
     */
    inner class StreamingBinder : Binder() {
        fun getService() : StreamingService = this@StreamingService
    }

    /**
     * Set by resumeStreaming(); the successful connection that follows clears it and keeps the
     * LiveStreamCounter that is already running.
     */
    private var reConnectInitiated = false
    /**
     * Set by stopStreaming and cleared by START_STREAM. onDisconnectRtmp and
     * onConnectionFailedRtmp act only while it is true, so a stop that LiveStreamCounter causes
     * after losing the network runs neither branch.
     */
    private var streamStopedByUSer:Boolean = false
    private var onIOExceptionCaughtCalledAt:Long = 0
    private val TAG = "StreamingService"
    // notification id
    private val NOTIFICATION_ID = 12345
    // binder given to clients
    private val mBinder = StreamingBinder()
    private var rtmpDisplay: RtmpDisplay? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Saved by startStreaming together with projectionManagerData so resumeStreaming can hand the
     * same screen-capture result to the display again. It stays -123 until startStreaming runs.
     */
    private var projectionManagerResultCode = -123
    private var projectionManagerData: Intent? = null
    /**
     * Set after the first startForeground call, so later start commands do not post the foreground
     * notification again.
     */
    private var isForgroundDeclared = false
    /**
     * Screen size in pixels, filled in showBubbleIcon. Used to clamp the bubble's y, to pick the
     * snap edge and to place the bubble against the right edge.
     */
    private var szWindow = Point()
    /**
     * Records which edge the bubble last snapped to.
     */
    private var isLeft = true
    /**
     * Set true by stopStreaming() when the bubble is removed, so the bubble slide animations then
     * return at once on every tick and on finish.
     */
    private var stopingservice = false
    private var windowManager: WindowManager? = null
    /**
     * Raw touch position and bubble window position captured on ACTION_DOWN. MOVE and UP add the
     * finger's displacement to the saved margins.
     */
    private var x_init_cord = 0
    private var x_init_margin = 0
    private var y_init_cord = 0
    private var y_init_margin = 0
    /**
     * Incremented once per LiveStreamCounter tick. It drives the bubble clock and the time
     * listener, and multiples of 5 trigger a connectivity check.
     */
    internal var liveStreamSecs: Int = 0
    private var liveStreamTimerListener: LiveStreamTimeListener? = null
    /**
     * A cancelled java.util.Timer throws IllegalStateException when scheduled, which is why
     * onConnectionSuccessRtmp replaces it in that case.
     */
    private var secTimer = Timer()
    internal var bubbleIconView: View? = null
    private var uiStreamStatusListener : UIStreamStatusListener? = null
    /**
     * Time at which LiveStreamCounter stopped the stream because the network was lost. A resume
     * waits until more than 5000 ms have passed since then. At 0, the first check passes at once.
     */
    private var streaminStoppedAt : Long = 0
    /**
     * The platform this service streams to: the options panel a bubble tap opens and the live
     * notification are for it. TwitchStreamingService and YoutubeStreamService name theirs.
     */
    protected open val platform = "facebook"


    /**
     * Every bind gets the same StreamingBinder, whatever the intent holds.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    fun setLiveStreamTimeListener(listener: LiveStreamTimeListener) {
        this.liveStreamTimerListener = listener
    }

    /**
     * Sets the static instance first so other classes can reach the service. The intent must carry
     * extras, because bundle!! throws without them. A missing "stream" key counts as START_STREAM.
     * Every path returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mInstance = this
        if (intent != null) {
            val bundle = intent.extras
            val startType = bundle!!.getInt("stream", StreamingConst.START_STREAM)
            // Every command except STOP_STREAM goes foreground first, including MUTE and UNMUTE.
            if (!isForgroundDeclared && startType!=StreamingConst.STOP_STREAM) {
                startForegroundService()
            }
            // START_STREAM only creates the display and clears both stop flags. Capture begins
            // only when a bound client later calls startStreaming.
            if (startType == StreamingConst.START_STREAM) {
                streamStopedByUSer = false
                stopingservice = false
                setupStreamer()
            } else if (startType == StreamingConst.STOP_STREAM) {
                stopStreaming()
            }
            else if (startType==StreamingConst.MUTE_AUDIO) {
                // && binds tighter than ||, so this returns early when there is no display or when
                // it is neither streaming nor recording.
                if (rtmpDisplay==null || !rtmpDisplay!!.isStreaming && !rtmpDisplay!!.isRecording) return Service.START_STICKY
                if (!rtmpDisplay!!.isAudioMuted) {
                    rtmpDisplay!!.disableAudio()
                }
            }
            else if (startType==StreamingConst.UNMUTE_AUDIO) {
                if (rtmpDisplay==null || !rtmpDisplay!!.isStreaming && !rtmpDisplay!!.isRecording) return Service.START_STICKY
                if (rtmpDisplay!!.isAudioMuted) {
                    rtmpDisplay!!.enableAudio()
                }
            }
        } else {
            // A sticky restart delivers a null intent. It is only logged, and no display is
            // created.
            Log.e("StreamingService", StreamingConst.STREAM_URL)
        }
        return Service.START_STICKY
    }


    /**
     * Order matters here. streamStopedByUSer is set before the encoder stops, so the disconnect
     * callback shows "Stream stopped". stopingservice is set before the bubble is removed, so
     * pending slide timers stop touching the view. The Facebook shutdown is started
     * asynchronously, and the encoder and recorder are stopped after it is requested.
     */
    protected fun stopStreaming() {
        StreamingConst.isstreaming=false
        var manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Global.isMyServiceRunning(CameraService::class.java, manager)){
            if (CameraService.instance!=null){
                CameraService.instance!!.stopCameraService()
            }
        }
        streamStopedByUSer=true
        secTimer.cancel()
        stopingservice = true
        stopNotification()
        if (bubbleIconView != null) {
            windowManager!!.removeView(bubbleIconView)
            bubbleIconView = null
        }
        stopFacebookStreaming()
        // Any exception from stopping the stream or the recording is logged and not rethrown, so
        // stopStreaming always returns normally.
        try {
            if (rtmpDisplay != null && rtmpDisplay!!.isStreaming) {
                rtmpDisplay!!.stopStream()
            }
            if (rtmpDisplay!!.isRecording) {
                rtmpDisplay!!.stopRecord()
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message+"")
        }

    }

    /**
     * stopForeground(true) removes the foreground notification posted by startForegroundService.
     * The cancel call removes the live notification posted by initNotification under
     * NOTIFICATION_ID.
     */
    private fun stopNotification() {
        if (manager!=null) {
            try {
                stopForeground(true)
                manager!!.cancel(NOTIFICATION_ID)

            } catch (e: Exception) {
                Log.e(TAG, ""+e.message )
            }
        }
    }

    /**
     * Fetches the NotificationManager on first use and caches it in mNotificationManager.
     */
    private val manager: NotificationManager?
        get() {
            if (mNotificationManager == null) {
                mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return mNotificationManager
        }

    private fun setupStreamer() {
        rtmpDisplay = getInstance()
    }

    /**
     * Returns the stored display, or builds a new one with this service as its connection
     * callback. It does not store the new one; setupStreamer does that.
     */
    fun getInstance(): RtmpDisplay {
        if (rtmpDisplay == null) {
            return RtmpDisplay(applicationContext, true, this)
        }
        return rtmpDisplay as RtmpDisplay
    }

    /**
     * Needs rtmpDisplay from a START_STREAM command first, or the !! throws. Video is prepared at
     * 30 fps with the stored bitrate times 1024, so a bitrate of 2500 becomes 2,560,000. The
     * result code and data are kept for resumeStreaming. When preparation fails, only a Toast is
     * shown: no stream, recording or bubble.
     */
    @Throws(IOException::class)
    open fun startStreaming(resultCode: Int, data: Intent) {
        projectionManagerData = data
        projectionManagerResultCode = resultCode
        val metrics = resources.displayMetrics
        val preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        val resolution = StreamingConst.getVideoResolution(preferences, this)
        val microphoneMode = preferences.getBoolean(getString(R.string.enable_microphone), true)
        if (rtmpDisplay!!.prepareAudio() && rtmpDisplay!!.prepareVideo(resolution.width,
                        resolution.height,
                        30, resolution.bitrate * 1024,
                        0, metrics.densityDpi)) {
            // Audio is always prepared. With the microphone preference off it is disabled
            // afterwards, and UNMUTE_AUDIO can turn it back on.
            if (!microphoneMode) {
                rtmpDisplay!!.disableAudio()
            }
            val record = preferences.getBoolean(getString(R.string.saveToGallery), false)
            rtmpDisplay!!.setIntentResult(resultCode, data)
            // Connecting is asynchronous. Success or failure arrives later through the
            // ConnectCheckerRtmp callbacks below.
            rtmpDisplay!!.startStream(StreamingConst.STREAM_URL)
            if (record) {
                val folder = File(StreamingConst.STORAGE_PATH)
                if (!folder.exists()) {
                    folder.mkdir()
                }
                // Each recording gets its own file, named by the current epoch milliseconds, under
                // STORAGE_PATH.
                val videoPath = StreamingConst.STORAGE_PATH + "/" + System.currentTimeMillis() + ".mp4"
                if (!folder.exists()) {
                    folder.mkdir()
                }
                if (!folder.exists()) {
                    folder.mkdirs()
                    folder.mkdir()
                }
                val videoFile = File(videoPath)
                if (!videoFile.exists()) {
                    videoFile.createNewFile()
                }
                rtmpDisplay!!.startRecord(videoPath)
                // Handler() binds to the calling thread's Looper, so startStreaming must run on a
                // thread that has one. After one second the media scanner broadcast lets galleries
                // see the new file.
                Handler().postDelayed({
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val file = File(videoPath)
                    val uri = Uri.fromFile(file)
                    intent.data = uri
                    sendBroadcast(intent)
                }, 1000)
            }

            // The bubble appears right after startStream is requested, before the connection is
            // confirmed.
            showBubbleIcon()

        } else {
            Toast.makeText(this, "Error preparing stream, This device cant do it",
                    Toast.LENGTH_SHORT).show()
        }
    }


    /** Live streaming bubble icon functions*/
    private fun showBubbleIcon() {

        // The bubble appears only on API 23 and above with overlay permission granted. Otherwise
        // bubbleIconView stays null and every bubble step elsewhere skips itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {

            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            bubbleIconView = inflater.inflate(R.layout.bubble_icon, null) as FrameLayout


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                windowManager!!.defaultDisplay.getSize(szWindow);
            } else {
                val metrics = DisplayMetrics()
                windowManager!!.defaultDisplay.getMetrics(metrics)
                szWindow.set(metrics.widthPixels, metrics.heightPixels);
            }

            // TYPE_APPLICATION_OVERLAY is used from API 26 and TYPE_PHONE before that.
            val LAYOUT_FLAG: Int
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE
            }

            // Not focusable, so key input stays with the app underneath. FLAG_LAYOUT_NO_LIMITS
            // lets the window sit past the screen edges, which the bounce uses with x values below
            // 0 or beyond the width.
            val layoutParams = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT)
            // Top-left gravity makes x and y absolute offsets from the top-left corner. The bubble
            // starts at (0, 100).
            layoutParams.gravity = Gravity.TOP or Gravity.LEFT
            layoutParams.x = 0
            layoutParams.y = 100

            // Add listener to bubbleIcon icon
            bubbleIconView!!.setOnTouchListener(object : View.OnTouchListener {
                private var remove_img_width = 0
                private var remove_img_height = 0

                private var time_start: Long = 0
                private var time_end: Long = 0
                private var isLongclick = false
                private var inBounded = false

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Once the bubble has been removed, events are consumed and ignored.
                    if (bubbleIconView == null) return true
                    val layoutParams = bubbleIconView!!.layoutParams as WindowManager.LayoutParams

                    val x_cord = event.rawX.toInt()
                    val y_cord = event.rawY.toInt()

                    when (event.action) {

                        MotionEvent.ACTION_DOWN -> {

                            time_start = System.currentTimeMillis()

                            x_init_cord = x_cord
                            y_init_cord = y_cord
                            x_init_margin = layoutParams.x
                            y_init_margin = layoutParams.y

                            val X = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<RelativeLayout>(R.id.liveIcon), "scaleX", 1.3f)
                            val Y = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<RelativeLayout>(R.id.liveIcon), "scaleY", 1.3f)
                            X.setDuration(300)
                            Y.setDuration(300)
                            val anim = AnimatorSet()
                            anim.play(X).with(Y)
                            anim.start()
                        }

                        MotionEvent.ACTION_UP -> {

                            isLongclick = false
                            val x_diff_move = x_cord - x_init_cord
                            val y_diff_move = y_cord - y_init_cord

                            // A tap means under 20 px of travel on each axis and under 150 ms
                            // held. For example, down at (300, 500) and up at (310, 512) after 100
                            // ms opens the options.
                            if (Math.abs(x_diff_move) < 20 && Math.abs(y_diff_move) < 20) {
                                time_end = System.currentTimeMillis()
                                if (time_end - time_start < 150) {
                                    showStreamOptions()
                                }
                            }


                            // y is clamped between 0 and the height minus status bar and bubble.
                            // With a 2000 px screen, density 2.5 (bar 63) and a 150 px bubble, y
                            // is capped at 1787.
                            var y_cord_Destination = y_init_margin + y_diff_move
                            var barHeight = getStatusBarHeight()
                            if (y_cord_Destination < 0) {
                                y_cord_Destination = 0
                            } else if (y_cord_Destination + barHeight + bubbleIconView!!.height > szWindow.y) {
                                y_cord_Destination = szWindow.y - (barHeight + bubbleIconView!!.height)
                            }

                            // Not pushed to the window here. The slide timer started by
                            // resetPosition reads this same LayoutParams object and applies it on
                            // its first tick.
                            layoutParams.y = y_cord_Destination

                            inBounded = false
                            resetPosition(x_cord)

                            val X = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<RelativeLayout>(R.id.liveIcon), "scaleX", 1f)
                            val Y = ObjectAnimator.ofFloat(bubbleIconView!!.findViewById<RelativeLayout>(R.id.liveIcon), "scaleY", 1f)
                            X.setDuration(300)
                            Y.setDuration(300)
                            val anim = AnimatorSet()

                            anim.play(X).with(Y)
                            anim.start()

                        }
                        MotionEvent.ACTION_MOVE -> {
                            val x_diff = x_cord - x_init_cord
                            val y_diff = y_cord - y_init_cord

                            // No clamping while dragging. The position is the window offset at
                            // DOWN plus the finger's current displacement.
                            val x_cord_Destination = x_init_margin + x_diff
                            val y_cord_Destination = y_init_margin + y_diff

                            layoutParams.x = x_cord_Destination
                            layoutParams.y = y_cord_Destination


                            windowManager!!.updateViewLayout(bubbleIconView, layoutParams)
                        }
                    }

                    return true
                }
            })


            val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT)
            params.gravity = Gravity.TOP or Gravity.LEFT

            windowManager!!.addView(bubbleIconView, layoutParams)
        }
    }

    /**
     * Acts as a toggle. With no open StreamOptionsActivity, it starts one for this platform, with
     * NEW_TASK because the caller is a Service. Otherwise it asks the open one to hide its layout.
     */
    private fun showStreamOptions() {
        if (StreamOptionsActivity.getInstance()==null) {
            var intent = Intent(this, StreamOptionsActivity::class.java)
            intent.putExtra("streamPlatform",platform)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        else{
            StreamOptionsActivity.getInstance()!!.hideOptionsLayout()
        }

    }

    /**
     * Releasing at or left of the screen's middle calls moveToLeft(), which ends with the bubble
     * flush against the left edge at x = 0.
     */
    private fun resetPosition(x_cord_now: Int) {
        // Releasing right of the middle, such as x 600 on a 1080 px screen, slides the bubble to
        // szWindow.x minus its width.
        if (x_cord_now > szWindow.x / 2) {
            isLeft = false
            moveToRight(x_cord_now)
        } else {
            isLeft = true
            moveToLeft(x_cord_now)
        }
    }

    /*  METHOD TO MOVE THE BubbleIcon VIEW TO DESIRE POSITION  */
    private fun moveToLeft(current_x_cord: Int) {
        // A 500 ms timer ticks every 5 ms, and step = elapsed ms / 5 runs from about 0 to 100. The
        // bounce amplitude is the distance from the release point to the right edge.
        val x = szWindow.x - current_x_cord
        object : CountDownTimer(500, 5) {
            //get params of Floating Widget view object
            var mParams: WindowManager.LayoutParams = bubbleIconView!!.getLayoutParams() as WindowManager.LayoutParams

            override fun onTick(t: Long) {
                if(stopingservice) return
                val step = (500 - t) / 5

                // At release x 300 on a 1080 screen the amplitude is 780. The first tick puts the
                // bubble at x -780, past the left edge. It then oscillates with shrinking swings
                // until onFinish sets exactly 0.
                mParams.x = 0 - bounceValue(step, x.toLong()).toInt()

                //Update window manager for Floating Widget bubbleIconView object
                windowManager!!.updateViewLayout(bubbleIconView!!, mParams)
            }

            override fun onFinish() {
                if(stopingservice) return
                mParams.x = 0

                //Update window manager for Floating Widget
                windowManager!!.updateViewLayout(bubbleIconView!!, mParams)
            }
        }.start()

    }

    /*  METHOD TO MOVE THE BubbleIcon VIEW TO DESIRE POSITION  */
    private fun moveToRight(current_x_cord: Int) {


        // Same 500 ms, 5 ms-tick slide as moveToLeft, but the amplitude is the release x itself.
        object : CountDownTimer(500, 5) {
            //get params of Floating Widget view object
            var mParams: WindowManager.LayoutParams = bubbleIconView!!.getLayoutParams() as WindowManager.LayoutParams

            override fun onTick(t: Long) {
                if(stopingservice) return
                val step = (500 - t) / 5

                // With a 1080 screen, a 150 px bubble and release at 700, the first tick gives
                // 1080 + 700 - 150 = 1630, past the right edge. onFinish then settles it at 930.
                mParams.x = szWindow.x + bounceValue(step, current_x_cord.toLong()).toInt() - bubbleIconView!!.getWidth()
                windowManager!!.updateViewLayout(bubbleIconView!!, mParams)

            }

            override fun onFinish() {
                if(stopingservice) return
                mParams.x = szWindow.x - bubbleIconView!!.getWidth()

                //Update window manager for Floating Widget
                windowManager!!.updateViewLayout(bubbleIconView!!, mParams)
            }
        }.start()
    }

    /**
     * Damped cosine scale·e^(-0.055·step)·cos(0.08·step). It first crosses zero near step 20
     * (about 98 ms). At step 100, e^-5.5 ≈ 0.0041 and cos 8 ≈ -0.146 leave about -0.0006 of the
     * scale, so the final snap in onFinish is barely visible.
     */
    private fun bounceValue(step: Long, scale: Long): Double {
        val value = scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step)
        return value
    }

    /**
     * Estimates the status bar as 25 dp rounded up, so density 2.75 gives ceil(68.75) = 69 px. The
     * system value is not read.
     */
    private fun getStatusBarHeight(): Int {
        return Math.ceil((25 * applicationContext.resources.displayMetrics.density).toDouble()).toInt()
    }



    /**
     * Null until a START_STREAM command has created the display. Otherwise it returns
     * rtmpDisplay's sendIntent().
     */
    fun getStreamerIntent() : Intent? {
        return if (rtmpDisplay==null) null else rtmpDisplay!!.sendIntent()
    }

    fun setStreamUIStatusListener(listener : UIStreamStatusListener?) {
        uiStreamStatusListener=listener
    }

    /**
     * Runs only after a user stop. The Toast, the isStreamRunning preference write (commit, so
     * synchronous) and the listener are posted to the main looper, because this callback can
     * arrive on another thread.
     */
    override fun onDisconnectRtmp() {
        if (streamStopedByUSer) {
            try {
                secTimer.cancel()
            }
            catch (e : Exception) { }
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, "Stream stopped", Toast.LENGTH_SHORT)
                        .show()
                val editor: SharedPreferences.Editor = getSharedPreferences(
                        getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                editor.putBoolean(getString(R.string.isStreamRunning), false)
                editor.commit()
                if (uiStreamStatusListener != null) uiStreamStatusListener!!.onDisconnect()
            }
        }
    }

    /**
     * "N/A" marks that no live video id is stored, and then the service stops at once. Otherwise
     * it posts end_live_video=true to the video. The completion callback runs whatever the
     * response, resets the id to "N/A" and moves on to deletePublishPermissions, which stops the
     * service. So the service lives until both Graph requests complete.
     */
    private fun stopFacebookStreaming() {
        val accessToken = AccessToken.getCurrentAccessToken()
        val preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        val videoID = preferences.getString(getString(R.string.facebookLiveVideoId), "N/A")
        if (videoID != "N/A") {
            val stopStreamingRequest = GraphRequest.newPostRequest(accessToken, "/" + videoID,
                    JSONObject("{\"end_live_video\":\"true\"}"),
                    object : GraphRequest.Callback {
                        override fun onCompleted(response: GraphResponse) {
                            try {
                                val editor = preferences.edit()
                                editor.putString(getString(R.string.facebookLiveVideoId), "N/A")
                                editor.commit()
                            }
                            catch (e : Exception) {
                                Log.e("FacebookResponse", e.message+"" )
                            }
                            deletePublishPermissions()
                        }
                    })
            stopStreamingRequest.executeAsync()
        }
        else stopSelf()
    }


    /**
     * Sends a DELETE for the current profile's publish_video permission. Whatever the response,
     * the callback logs it and then stops the service, through both stopSelf and stopService.
     */
    private fun deletePublishPermissions () {
        val accessToken = AccessToken.getCurrentAccessToken()
        val profile = Profile.getCurrentProfile()
        val id = profile.id
        GraphRequest(accessToken, id + "/permissions/publish_video", null, HttpMethod.DELETE, object: GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse) {
                try {
                    Log.d("FacebookResponse", response.toString())
                }
                catch (e : Exception) {
                    Log.e("FacebookResponse", e.message+"")
                }
                stopSelf()
                stopService(Intent(this@StreamingService,StreamingService::class.java))
            }
        }).executeAsync()
    }

    /**
     * Any auth failure reports a connection failure to the listener and stops the service on the
     * main thread, whether or not the user stopped.
     */
    override fun onAuthErrorRtmp() {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Auth error", Toast.LENGTH_SHORT)
                    .show()
            if (uiStreamStatusListener != null) uiStreamStatusListener!!.onConnectionFailed()
            stopSelf()
        }
    }

    override fun onAuthSuccessRtmp() {
        Handler(Looper.getMainLooper()).post { }
    }


    /**
     * The static instance is cleared first, so LiveStreamCounter's pending Toasts find null and
     * skip. stopingservice is set before the bubble is removed, so slide timers still running do
     * not update a detached view.
     */
    override fun onDestroy() {
        mInstance=null
        secTimer.cancel()
        stopingservice = true
        if (bubbleIconView != null) {
            windowManager!!.removeView(bubbleIconView)
            bubbleIconView = null
        }
        if (rtmpDisplay != null && rtmpDisplay!!.isStreaming) {
            rtmpDisplay!!.stopStream()
        }
        Log.e("StreamingService","Steaming Service destroyed")
        super.onDestroy()
    }

    /**
     * A first connection posts the live notification and listener call to the main thread, then
     * starts counting. With 0 delay the first tick runs at once, so liveStreamSecs reaches 1
     * immediately.
     */
    override fun onConnectionSuccessRtmp() {
        if (reConnectInitiated) {
            reConnectInitiated = false
            return
        }
        Handler(Looper.getMainLooper()).post {
            initNotification()
            if (uiStreamStatusListener != null) uiStreamStatusListener!!.onConnectionSuccess()
        }
        try {
            secTimer.scheduleAtFixedRate(LiveStreamCounter(),0,1000)
        }
        catch (e : IllegalStateException) {
            // Reached when the Timer was cancelled by an earlier stop. A fresh Timer is made and
            // the counter is scheduled on it.
            secTimer = Timer()
            secTimer.scheduleAtFixedRate(LiveStreamCounter(),0,1000)
        }
    }

    /**
     * The live notification uses its own channel, packageName_12345, separate from the foreground
     * channel. Its body and its action both send STOP_STREAM back to onStartCommand.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 10.
     */
    private fun initNotification() {

        val NOTIFICATION_CHANNEL_ID = this.packageName + "_" + NOTIFICATION_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "LiveStreaming Twitch",NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            manager!!.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        // javaClass targets the running class, so the stop command also reaches a subclass such as
        // TwitchStreamingService.
        val targetIntent = Intent(this, javaClass)
        targetIntent.putExtra("stream", StreamingConst.STOP_STREAM)
        val contentIntent = PendingIntent.getService(this, 10, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val action = NotificationCompat.Action.Builder(R.drawable.stop, "Stop Streaming", contentIntent).build()

        builder
                .setSmallIcon(R.drawable.notification_anim)
                .setContentTitle(StreamingConst.stream_title)
                .setContentText(platform.replaceFirstChar { it.uppercase() } + " Live Streaming, tap to stop streaming")
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .addAction(action)
                .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))

        manager!!.notify(NOTIFICATION_ID, builder.build())


    }

    /**
     * Posts the ongoing notification under id 2 on a channel named after the package and marks the
     * service as foreground. It is separate from the live notification under NOTIFICATION_ID.
     */
    private fun startForegroundService() {
        val chanel_id = packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel = NotificationChannel(chanel_id,
                    "Live Streaming",
                    NotificationManager.IMPORTANCE_NONE)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager!!.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(this, chanel_id)
                .setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name) + " is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SERVICE).build()

        startForeground(2, notification)
        isForgroundDeclared = true
    }

    /**
     * Acts only after a user stop. It cancels the timer, removes the notifications, stops the
     * display and notifies the listener on the main thread. stopSelf is called on the callback's
     * own thread right after posting. Without a user stop, this callback does nothing.
     */
    override fun onConnectionFailedRtmp(reason: String?) {
        if (streamStopedByUSer) {
            try {
                secTimer.cancel()
            }
            catch (e : Exception) { }
            Handler(Looper.getMainLooper()).post {

                stopNotification()
                if (rtmpDisplay != null) {
                    rtmpDisplay!!.stopStream()
                }
                if (uiStreamStatusListener != null) uiStreamStatusListener!!.onConnectionFailed()
            }
            stopSelf()
        }
    }

    /**
     * Runs on the Timer's background thread once per second. The listener is called on that
     * thread, and view and Toast work is posted to the main looper.
     */
    inner class LiveStreamCounter : TimerTask() {
        override fun run() {
            liveStreamSecs++
            if (liveStreamTimerListener!=null) {
                liveStreamTimerListener!!.onTimeChange(liveStreamSecs)
            }
            Handler(Looper.getMainLooper()).post {
                if (bubbleIconView!=null) {
                    bubbleIconView!!.findViewById<RobotoRegular>(R.id.liveStreamTime).setText(StreamingConst.timeConversion(liveStreamSecs))
                }
                // While StreamingConst.internetAvailable is false, this Toast repeats every
                // second.
                if (!StreamingConst.internetAvailable && mInstance!=null) {
                    Toast.makeText(mInstance!!.applicationContext,"Internet connection not available",Toast.LENGTH_SHORT).show()
                }
            }
            // StreamingConst.isInternetAvailable() runs only on seconds 5, 10, 15 and so on.
            if (liveStreamSecs%5==0) {
                StreamingConst.isInternetAvailable()
            }
            // Online but not streaming, and more than 5000 ms since the drop, means resume.
            // Offline while streaming means stop now and note the time. A drop at time T followed
            // by a return at T+3 s resumes on the first tick after T+5 s.
            if (rtmpDisplay!=null) {
                if (StreamingConst.internetAvailable && !rtmpDisplay!!.isStreaming &&
                        System.currentTimeMillis()-streaminStoppedAt > 5000) {
                    resumeStreaming()
                }
                else if (!StreamingConst.internetAvailable && rtmpDisplay!!.isStreaming) {
                    rtmpDisplay!!.stopStream()
                    streaminStoppedAt=System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * Repeats startStreaming's preparation with the saved screen-capture result. It does not
     * restart recording or show the bubble again. It runs on the timer thread, so its failure
     * Toast is posted to the main looper.
     */
    private fun resumeStreaming() {
        val metrics = resources.displayMetrics
        val preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        val resolution = StreamingConst.getVideoResolution(preferences, this)
        val microphoneMode = preferences.getBoolean(getString(R.string.enable_microphone), true)
        if (rtmpDisplay!!.prepareAudio() && rtmpDisplay!!.prepareVideo(resolution.width,
                        resolution.height,
                        30, resolution.bitrate * 1024,
                        0, metrics.densityDpi)) {
            Handler(Looper.getMainLooper()).post { }
            if (!microphoneMode) {
                rtmpDisplay!!.disableAudio()
            }

            rtmpDisplay!!.setIntentResult(projectionManagerResultCode, projectionManagerData)
            // Set just before startStream, so the success callback that follows skips a second
            // notification and a second counter.
            reConnectInitiated = true
            rtmpDisplay!!.startStream(StreamingConst.STREAM_URL)


        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(this, "Error preparing stream, This device cant do it",
                        Toast.LENGTH_SHORT).show()
            }
        }
    }


    companion object {

        /**
         * Set in onStartCommand and cleared in onDestroy. serviceInstance exposes it read-only to
         * other classes.
         */
        internal var mInstance: StreamingService? = null

        val serviceInstance: StreamingService?
            get() = mInstance
    }

}
