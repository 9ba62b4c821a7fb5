/*
 * Shows a full-screen options panel that controls an ongoing live stream or screen recording and a
 * floating camera overlay. The streamPlatform extra picks which of four services (facebook,
 * youtube, twitch, recording) the panel talks to. For that service it reads the mute state through
 * the static serviceInstance, registers itself for elapsed-time callbacks, and sends mute, unmute
 * and stop commands as Intent extras through startService. The camera controls start
 * CameraService, or call stopCameraService and changeCameraSize on its static instance. The panel
 * slides up when created, and each action slides it down with hideAnimation, whose end calls
 * finish(); the static instance is cleared as that slide starts.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.LiveStreamTimeListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.RecordingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.TwitchStreamingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.YoutubeStreamService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.FloatSeekBar
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst

/**
 * Implements LiveStreamTimeListener so the selected service can push elapsed seconds into the stop
 * button's label through onTimeChange.
 */
class StreamOptionsActivity : Activity(), LiveStreamTimeListener {
    /**
     * The slide-down that closes the panel. It is built once in onCreate and started by
     * hideOptionsLayout, and its end listener calls finish(); fillAfter keeps the panel off-screen
     * between the end of the slide and the finish.
     */
    private lateinit var hideAnimation:TranslateAnimation
    /**
     * Used only to ask Global.isMyServiceRunning whether CameraService is up; onCreate assigns it
     * before the first such check.
     */
    private lateinit var manager:ActivityManager
    /**
     * Matched in onRequestPermissionsResult; a result with any other code closes the panel.
     */
    private val MY_CAMERA_REQUEST_CODE = 110
    /**
     * Selects the target service. Only facebook, youtube, twitch and recording are handled; any
     * other string matches no branch, so mic and stop clicks then only close the panel.
     */
    private var streamPlatform:String = "facebook"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.live_stream_option)
        // extras!! throws if the activity was started with no extras at all; when extras exist but
        // lack the key, getString falls back to facebook.
        streamPlatform = intent.extras!!.getString("streamPlatform","facebook")
        // Set before any animation starts, so getInstance returns this panel from the first frame
        // until hideOptionsLayout runs.
        instance = this
        quickHideOptionsLayout()
        manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // With these float arguments the offsets are absolute pixels, so the panel moves from its
        // laid-out place to 500 px below it.
        hideAnimation = TranslateAnimation(0f, 0f, 0f, 500f)
        hideAnimation.interpolator = LinearInterpolator()
        hideAnimation.fillAfter = true
        hideAnimation.duration = 150
        hideAnimation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                finish()
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
        clickListener()
        // Each branch attaches this activity as the service's time listener and sets the mic icon
        // and label from isAudioMuted. If that service's instance is null, nothing is registered
        // and the layout's own icon and text stay.
        if(streamPlatform == "facebook"){
            if(StreamingService.serviceInstance != null){
               StreamingService.serviceInstance!!.setLiveStreamTimeListener(this@StreamOptionsActivity)
                if(StreamingService.serviceInstance!!.getInstance().isAudioMuted){
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                    findViewById<RobotoRegular>(R.id.muteText).setText("UnMute");
                }else{
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic);
                    findViewById<RobotoRegular>(R.id.muteText).setText("Mute");
                }
            }
        }else if(streamPlatform == "youtube"){
            if(YoutubeStreamService.serviceInstance != null){
                YoutubeStreamService.serviceInstance!!.setLiveStreamTimeListener(this@StreamOptionsActivity)
                if(YoutubeStreamService.serviceInstance!!.getInstance().isAudioMuted){
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                    findViewById<RobotoRegular>(R.id.muteText).setText("UnMute");
                }else{
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic);
                    findViewById<RobotoRegular>(R.id.muteText).setText("Mute");
                }
            }
        }else if(streamPlatform == "twitch"){
            if(TwitchStreamingService.serviceInstance != null){
                TwitchStreamingService.serviceInstance!!.setLiveStreamTimeListener(this@StreamOptionsActivity)
                if(TwitchStreamingService.serviceInstance!!.getInstance().isAudioMuted){
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                    findViewById<RobotoRegular>(R.id.muteText).setText("UnMute");
                }else{
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic);
                    findViewById<RobotoRegular>(R.id.muteText).setText("Mute");
                }
            }
        }else if(streamPlatform == "recording"){
            if(RecordingService.serviceInstance != null){
                RecordingService.serviceInstance!!.setLiveStreamTimeListener(this@StreamOptionsActivity)
                if(RecordingService.serviceInstance!!.getInstance().isAudioMuted){
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                    findViewById<RobotoRegular>(R.id.muteText).setText("UnMute");
                }else{
                    findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic);
                    findViewById<RobotoRegular>(R.id.muteText).setText("Mute");
                }
            }
        }
        // The size controls are shown only while CameraService runs. The slider is seeded from
        // currentCamSize only when the service instance also exists.
        if(Global.isMyServiceRunning(CameraService::class.java, manager)){
            findViewById<RobotoRegular>(R.id.cameraText).setText("Turn Off");
            findViewById<RelativeLayout>(R.id.cameraSizeLayout).visibility = View.VISIBLE;
            if(CameraService.instance != null) {
                findViewById<FloatSeekBar>(R.id.seekBar).value = CameraService.instance!!.currentCamSize
            }
        }else{
            findViewById<RelativeLayout>(R.id.cameraSizeLayout).visibility = View.GONE;
        }
    }

    /**
     * Slides the panel up from 500 px below into place over 150 ms. fillAfter is false and the end
     * listener clears the animation, so the view then rests at its laid-out position with no
     * transform left on it.
     */
    private fun showOptionLayout(){
        var showAnimation = TranslateAnimation(0f, 0f, 500f, 0f)
        showAnimation.interpolator = LinearInterpolator()
        showAnimation.fillAfter = false
        showAnimation.duration = 150
        showAnimation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<LinearLayout>(R.id.optionsLayout).clearAnimation()
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
        findViewById<LinearLayout>(R.id.optionsLayout).startAnimation(showAnimation)
    }

    /**
     * The service this panel registered with calls this. The text is formatted first, and the view
     * update goes through runOnUiThread, which runs at once on the main thread and otherwise posts
     * to it.
     */
    override fun onTimeChange(totalSeconds: Int) {
        val time = StreamingConst.timeConversion(totalSeconds)
        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<RobotoRegular>(R.id.stopText).text = time;
            }
        })
    }

    /**
     * Wires the mic, stop, camera and size controls. Mic and stop clicks always close the panel. A
     * camera click closes it directly when it stops or starts the camera; if it only requests
     * permission, onRequestPermissionsResult closes it instead. Moving the slider leaves the panel
     * open.
     */
    private fun clickListener(){
        findViewById<ImageView>(R.id.mic).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The command sent is the opposite of the current state. For example, an unmuted
                // stream gets MUTE_AUDIO and the icon ic_mic_off. The icon flips at once, before
                // the service acts on the Intent, and the mute label is not changed here.
                if(streamPlatform == "facebook") {
                    if (StreamingService.serviceInstance != null) {
                        val micInt = Intent(this@StreamOptionsActivity, StreamingService::class.java)
                        if(StreamingService.serviceInstance!!.getInstance().isAudioMuted){
                            micInt.putExtra("stream", StreamingConst.UNMUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic)
                        }else{
                            micInt.putExtra("stream", StreamingConst.MUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                        }
                        startService(micInt)
                    }
                }else if(streamPlatform == "youtube") {
                    val micInt = Intent(this@StreamOptionsActivity, YoutubeStreamService::class.java)
                    if (YoutubeStreamService.serviceInstance != null) {
                        if(YoutubeStreamService.serviceInstance!!.getInstance().isAudioMuted){
                            micInt.putExtra("stream", StreamingConst.UNMUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic)
                        }else{
                            micInt.putExtra("stream", StreamingConst.MUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                        }
                        startService(micInt)
                    }
                }else if(streamPlatform == "twitch") {
                    val micInt = Intent(this@StreamOptionsActivity, TwitchStreamingService::class.java)
                    if (TwitchStreamingService.serviceInstance != null) {
                        if(TwitchStreamingService.serviceInstance!!.getInstance().isAudioMuted){
                            micInt.putExtra("stream", StreamingConst.UNMUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic)
                        }else{
                            micInt.putExtra("stream", StreamingConst.MUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                        }
                        startService(micInt)
                    }
                }else if(streamPlatform == "recording") {
                    val micInt = Intent(this@StreamOptionsActivity, RecordingService::class.java)
                    if (RecordingService.serviceInstance != null) {
                        if(RecordingService.serviceInstance!!.getInstance().isAudioMuted){
                            // RecordingService reads its command under the key recording, while
                            // the three streaming services read it under stream.
                            micInt.putExtra("recording", StreamingConst.UNMUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic)
                        }else{
                            micInt.putExtra("recording", StreamingConst.MUTE_AUDIO)
                            findViewById<ImageView>(R.id.mic).setImageResource(R.drawable.ic_mic_off);
                        }
                        startService(micInt)
                    }
                }
                hideOptionsLayout()
            }
        })

        // Sends STOP_STREAM to the selected service, again under the key recording for
        // RecordingService, and then closes the panel.
        findViewById<ImageView>(R.id.streamStop).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(streamPlatform == "facebook") {
                    val stopInt = Intent(this@StreamOptionsActivity, StreamingService::class.java)
                    stopInt.putExtra("stream", StreamingConst.STOP_STREAM)
                    startService(stopInt)
                }else if(streamPlatform == "youtube") {
                    val stopInt = Intent(this@StreamOptionsActivity, YoutubeStreamService::class.java)
                    stopInt.putExtra("stream", StreamingConst.STOP_STREAM)
                    startService(stopInt)
                }else if(streamPlatform == "twitch") {
                    val stopInt = Intent(this@StreamOptionsActivity, TwitchStreamingService::class.java)
                    stopInt.putExtra("stream", StreamingConst.STOP_STREAM)
                    startService(stopInt)
                }else if(streamPlatform == "recording") {
                    val stopInt = Intent(this@StreamOptionsActivity, RecordingService::class.java)
                    stopInt.putExtra("recording", StreamingConst.STOP_STREAM)
                    startService(stopInt)
                }
                hideOptionsLayout()
            }
        })

        // Whether this click turns the camera on or off depends on whether CameraService is
        // running, not on the button text.
        findViewById<ImageView>(R.id.cameraOnOff).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(Global.isMyServiceRunning(CameraService::class.java,manager)){
                    // The stop goes through the service instance directly. If the service runs but
                    // its instance is null, only the size controls are hidden.
                    if(CameraService.instance != null) {
                        CameraService.instance!!.stopCameraService()
                    }
                    findViewById<RelativeLayout>(R.id.cameraSizeLayout).visibility = View.GONE;
                    hideOptionsLayout()
                }else{
                    // The camera starts only when both overlay and camera permission are held.
                    // Otherwise, on API 23 and up, only the camera permission is requested and the
                    // result handler decides. Below API 23 neither happens and the panel stays
                    // open.
                    if(isCameraPermissoinGranted()){
                        startCameraService()
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only the camera permission is requested; if overlay permission is
                            // missing, the grant result closes the panel without starting the
                            // camera service.
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE);
                        }
                    }
                }
            }
        })

        findViewById<FloatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // p2, the from-user flag, is not checked, so any progress change is forwarded. The
            // size passed is the FloatSeekBar value rather than the integer progress p1.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                if(Global.isMyServiceRunning(CameraService::class.java,manager)){
                    if(CameraService.instance != null){
                        CameraService.instance!!.changeCameraSize(findViewById<FloatSeekBar>(R.id.seekBar).value)
                    }
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
    }

    /**
     * Public so that outside code can close the panel. instance is cleared right away, while
     * finish() waits for the 150 ms slide to end.
     */
    fun hideOptionsLayout(){
        findViewById<LinearLayout>(R.id.optionsLayout).startAnimation(hideAnimation)
        instance = null
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions:Array<String>, grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as on a cancelled dialog, counts as a denial and closes the
        // panel, as does a missing overlay permission, which the camera window needs.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && Settings.canDrawOverlays(this)) {
            startCameraService()
        }else{
            hideOptionsLayout()
        }
    }

    /**
     * Starts CameraService, switches the label to Turn Off, shows the slider and closes the panel.
     * It is reached from a click when permissions are already held, or from a granted permission
     * result.
     */
    private fun startCameraService(){
        startService(Intent(this@StreamOptionsActivity, CameraService::class.java))
        findViewById<RobotoRegular>(R.id.cameraText).setText("Turn Off");
        findViewById<FloatSeekBar>(R.id.seekBar).visibility = View.VISIBLE;
        hideOptionsLayout()
    }

    // Moves the options panel off-screen at once, then slides it back in.
    private fun quickHideOptionsLayout(){
        // Lasts 1 ms with fillAfter false, so the jump is not seen. The end listener clears it and
        // makes the panel visible before the 150 ms slide-in starts.
        var showAnimation = TranslateAnimation(0f, 0f, 0f,500f)
        showAnimation.interpolator = LinearInterpolator()
        showAnimation.fillAfter = false
        showAnimation.duration = 1
        showAnimation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<LinearLayout>(R.id.optionsLayout).clearAnimation()
                findViewById<LinearLayout>(R.id.optionsLayout).visibility = View.VISIBLE;
                showOptionLayout()
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
        findViewById<LinearLayout>(R.id.optionsLayout).startAnimation(showAnimation)
    }

    /**
     * The SDK check comes first because canDrawOverlays and checkSelfPermission exist only from
     * API 23; below that the result is always false. It requires both overlay and camera
     * permission, as the grant check in onRequestPermissionsResult does.
     */
    private fun isCameraPermissoinGranted():Boolean{
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only sets the label to Turn On; the visibility of the size controls is left as it is.
     */
    fun turnOffCamera(){
        findViewById<RobotoRegular>(R.id.cameraText).setText("Turn On");
    }

    override fun onDestroy() {
        // Clears the shared reference only while it still points here, so a newer panel that set
        // it in its own onCreate keeps it.
        if (instance == this) instance = null
        super.onDestroy()
    }

    companion object {
        /**
         * Holds the currently shown activity for outside callers; set in onCreate and cleared when
         * the panel starts hiding or the activity is destroyed.
         */
        private var instance: StreamOptionsActivity? = null
        /**
         * Returns null once the current panel has started hiding, so callers only reach a panel
         * that has not begun to close.
         */
        fun getInstance(): StreamOptionsActivity? {
            return instance
        }
    }
}
