/*
 * Records the device screen to a local MP4 file through an RtmpDisplay from the rtplibrary, driven
 * by command Intents whose "recording" int extra selects toggle audio, start or stop. A start
 * command builds the RtmpDisplay and, when the capture consent Intent is attached, startStreaming
 * prepares audio and video, creates the output file, starts recording and puts the service in the
 * foreground with a notification. Tapping that notification, or its action, sends the stop command
 * back to this same service. Stop shuts down a running CameraService, removes the notification,
 * ends the recording, opens the completion screen with the file path and stops the service. Bound
 * clients reach the service object through RecordingBinder, and startStreaming expects rtmpDisplay
 * to exist already from an earlier start command.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.RecordingCompleteDialouge
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.RECORDING_IS_MUTED
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.START_STREAM
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.STOP_STREAM
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.STORAGE_PATH
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.STREAM_URL
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.TOGGLE_AUDIO
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.getVideoResolution
import com.pedro.rtplibrary.rtmp.RtmpDisplay

import java.io.File
import java.io.IOException

@Suppress("DEPRECATION", "NAME_SHADOWING")
class RecordingService : Service() {
    private val TAG = "MyMessage"
    private var rtmpDisplay: RtmpDisplay? = null
    /**
     * startForeground and stopNotification both use this id, so they must stay equal for the
     * cancel to remove the recording notification.
     */
    private val NOTIFICATION_ID = 12345
    private var mNotificationManager: NotificationManager? = null
    private val mBinder: IBinder = RecordingBinder()
    private var projectionManagerData: Intent? = null
    /**
     * Starts at -123 until startStreaming stores the real result code and consent Intent.
     */
    private var projectionManagerResultCode = -123
    /**
     * Set for each recording to STORAGE_PATH/<millis>.mp4 and passed to the completion screen on
     * stop; it stays empty if this instance never started a recording.
     */
    var storagePath = ""
    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Hands bound clients the outer service itself, so they call its methods directly in the same
     * process.
     */
    inner class RecordingBinder : Binder() {
        val service: RecordingService
            get() = this@RecordingService
    }

    /**
     * The channel is low importance, with no lights, vibration or sound, and is private on the
     * lock screen; the id is returned so the caller can pass it straight to Notification.Builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW)
        chan.enableLights(false)
        chan.enableVibration(false)
        chan.setSound(null, null)
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        service.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Always returns START_STICKY, so the system may restart the service with a null intent, which
     * only reaches the log branch at the end.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        if (intent != null) {

            // A command without extras does nothing.
            val extras = intent.extras ?: return START_STICKY
            // A missing "recording" key defaults to START_STREAM, so any extras without it start a
            // recording.
            val action = extras.getInt("recording", START_STREAM)
            if (action == TOGGLE_AUDIO) {
                toggleAudioRecording()
            } else if (action == START_STREAM) {
                setupStreamer()
                // The in-game panel (request 1003) sends the capture consent with the start command.
                val consent = extras.getParcelable<Intent>("recorder_intent_data")
                // Without consent only the RtmpDisplay is created, and recording waits for a bound
                // client to call startStreaming.
                if (consent != null) {
                    startStreaming(extras.getInt("recorder_intent_result"), consent)
                }

            } else if (action == STOP_STREAM) {

                val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                // A running CameraService is shut down through its static instance, so that both
                // stop together.
                if (Global.isMyServiceRunning(CameraService::class.java, activityManager)) {
                    if (CameraService.instance != null) {
                        CameraService.instance?.stopCameraService()
                    }
                }

                stopForeground(true)
                stopNotification()
                // A stop that reaches a fresh instance, for example after a sticky restart,
                // creates a display only so the isRecording check can run; it is false there, so
                // nothing is stopped.
                if (rtmpDisplay == null)
                    setupStreamer()
                if (rtmpDisplay!!.isRecording)
                    rtmpDisplay!!.stopRecord()


                Toast.makeText(this, "Recording Stopped", Toast.LENGTH_SHORT).show()


                // NEW_TASK is required because the activity is started from a service context
                // rather than an activity.
                val dialogIntent = Intent(this, RecordingCompleteDialouge::class.java)
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                dialogIntent.putExtra("videopath",storagePath)
                startActivity(dialogIntent)

                stopSelf()
            }
        } else {
            Log.e("StreamingService", STREAM_URL)
        }
        return START_STICKY
    }

    private fun stopNotification() {
        if (manager != null) {
            try {
                manager!!.cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }
        }
    }

    private val manager: NotificationManager?
        get() {

            if (mNotificationManager == null) {
                mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            }
            return mNotificationManager
        }

    /**
     * Settings come from the preferences file named after app_name, and the microphone is on
     * unless that preference is false.
     */
    @Throws(IOException::class)
    fun startStreaming(resultCode: Int, data: Intent) {
        projectionManagerData = data
        projectionManagerResultCode = resultCode
        val dm = resources.displayMetrics
        val sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        val videoQuality = getVideoResolution(sharedPreferences, this)
        val enableMic = sharedPreferences.getBoolean(getString(R.string.enable_microphone), true)


        // Audio is prepared before video; if either step fails, only a toast is shown, with no
        // file, recording or notification.
        if (rtmpDisplay!!.prepareAudio()) {

            // Fixed at 30 fps with rotation 0; the stored bitrate is multiplied by 1024, so a
            // value of 2500 becomes 2,560,000.
            if (rtmpDisplay!!.prepareVideo(videoQuality.width, videoQuality.height, 30,
                            videoQuality.bitrate * 1024, 0, dm.densityDpi)) {

                // The microphone is muted after preparation, so turning it off in settings still
                // goes through prepareAudio.
                if (!enableMic) {
                    rtmpDisplay!!.disableAudio()
                }
                rtmpDisplay!!.setIntentResult(resultCode, data)

                // The file name is the current time in milliseconds, for example 12345 gives
                // STORAGE_PATH/12345.mp4.
                storagePath = "$STORAGE_PATH/"+ System.currentTimeMillis() + ".mp4"

                //Create folder locally
                val folder = File(STORAGE_PATH)
                // The results of the mkdir calls are ignored, so a folder that cannot be created
                // surfaces as an IOException from createNewFile.
                if (!folder.exists()) {
                    folder.mkdirs()
                    folder.mkdir()
                }

                val file = File(storagePath)
                if (!file.exists()) {
                    file.createNewFile()
                }


                //start recording

                rtmpDisplay!!.startRecord(storagePath)


                // The service goes foreground only after startRecord has been called.
                initNotification()
            } else {

                Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show()
            }

        } else {

            Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupStreamer() {
        rtmpDisplay = getInstance()
    }

    /**
     * Returns the existing display or a new one without storing it; only setupStreamer stores the
     * result in rtmpDisplay.
     */
    fun getInstance(): RtmpDisplay {

        return if (rtmpDisplay == null) {
            RtmpDisplay(applicationContext, true, null)
        } else rtmpDisplay as RtmpDisplay

    }

    /**
     * The library's capture request Intent, or null while no display exists.
     */
    val streamerIntent: Intent?
        get() {
            return if (rtmpDisplay == null)
                null
            else rtmpDisplay!!.sendIntent()
        }

    private fun initNotification() {

        val stopIntent = Intent(this, RecordingService::class.java)
        stopIntent.putExtra("recording", STOP_STREAM)
        // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent.
        val stopPendingIntent = PendingIntent.getService(this, 10, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        // From Android O the notification must name a channel, and older versions build it without
        // one.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder(this, createNotificationChannel("live_streaming_channel", "Recording"))
                    .setStyle(Notification.BigTextStyle())
        } else {

            Notification.Builder(this)
        }
        // From Android M the action takes an Icon, and older versions take the drawable id.
        val stopAction: Notification.Action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            Notification.Action.Builder(Icon.createWithResource(this, R.drawable.stop), "Stop Recording", stopPendingIntent).build()
        else
            Notification.Action.Builder(R.drawable.stop, "Stop Recording", stopPendingIntent).build()
        // Both the tap and the action fire the stop PendingIntent, and auto-cancel is off, so
        // tapping does not dismiss the notification by itself.
        builder.setSmallIcon(R.drawable.notification_anim)
                .setContentTitle("Local Recording")
                .setContentText("Tap to stop recording")
                .setAutoCancel(false)
                .setContentIntent(stopPendingIntent)
                .addAction(stopAction)

        startForeground(NOTIFICATION_ID, builder.build())
    }

    /**
     * Does nothing until a display exists; it flips the mute state and copies the result into the
     * shared RECORDING_IS_MUTED flag so other code can read it.
     */
    fun toggleAudioRecording() {
        if (rtmpDisplay == null) {
            return
        }

        if (rtmpDisplay!!.isAudioMuted) {
            rtmpDisplay!!.enableAudio()
        } else {
            rtmpDisplay!!.disableAudio()
        }
        RECORDING_IS_MUTED = rtmpDisplay!!.isAudioMuted
    }
}
