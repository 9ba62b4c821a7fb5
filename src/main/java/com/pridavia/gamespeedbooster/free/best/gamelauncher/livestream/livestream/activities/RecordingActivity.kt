/*
 * Runs the start-up sequence for a recording or stream. After the runtime permissions are granted,
 * it starts and binds RecordingService, launches the intent the service supplies and waits for its
 * result. It then shows a three-step countdown before handing that result to the service. When the
 * countdown ends, it can open the app named in the "launchedapp" extra and, if the camera
 * preference is on, start CameraService before finishing. The bound service, the bound flag and
 * the stored result code and data are shared across these callbacks, and the countdown uses them
 * only after onActivityResult has stored them.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.RecordingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.CountDownAnimation
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst

class RecordingActivity : AppCompatActivity(), CountDownAnimation.CountDownListener {

    /**
     * Requested together under request code 1; onRequestPermissionsResult checks only the first
     * two of these results.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set in the ServiceConnection callbacks and cleared on unbinding; both must be set for onStop
     * or onDestroy to unbind.
     */
    private var mService: RecordingService? = null
    private var mBound: Boolean = false
    private val MY_CAMERA_REQUEST_CODE = 110
    private val REQUEST_CODE_STREAM = 105

    /**
     * Result code and data from the service's streamer activity, kept until the countdown ends and
     * then passed to RecordingService.startStreaming.
     */
    private var resultCodeForStreamService = 0
    private var intentForStreanService: Intent?=null

    /**
     * Holds this activity; startStreaming uses it as the Intent context.
     */
    private lateinit var instance: RecordingActivity

    private lateinit var countDownAnimation: CountDownAnimation
    private lateinit var prefs: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_recording_livestream)

        instance = this@RecordingActivity
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

        // Without all three permissions, streaming waits for onRequestPermissionsResult; otherwise
        // it starts at once.
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
        } else {
            startStreaming()
        }

        // Created whether or not permissions were granted, since onCountDownEnd and
        // startCountDownAnimation use it later.
        initCountDownAnimation()
    }

    private fun initCountDownAnimation(){
        // Counts down from 3 in the remainingSec view and reports the end to this activity.
        countDownAnimation = CountDownAnimation(findViewById<RobotoRegular>(R.id.remainingSec), 3)
        countDownAnimation.setCountDownListener(this)

    }

    override fun onCountDownEnd(animation: CountDownAnimation) {
        findViewById<LinearLayout>(R.id.timerInfoLayout).visibility = View.GONE
        // If the service is gone by the time the countdown ends, startStreaming rebinds and the
        // streamer intent is shown again instead.
        if(mService!=null){
            // intentForStreanService is set by onActivityResult, which is also what starts the
            // countdown.
            mService!!.startStreaming(resultCodeForStreamService, intentForStreanService!!)
            // Any extras must include a launchedapp package that has a launch intent, since both
            // are dereferenced with !!.
            if (intent.extras != null) {
                val mIntent = packageManager.getLaunchIntentForPackage(intent.extras!!.getString("launchedapp")!!)
                mIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mIntent)
            }

            // With the camera preference on, finishing is left to checkCameraPermission or the
            // permission result; otherwise the activity closes at once.
            if (prefs.getBoolean(getString(R.string.enable_camera), false)) {
                checkCameraPermission()
            } else
                finish()

        } else {
            startStreaming()
        }
    }


    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Below Android M, or with a null context, every permission counts as granted.
        if (VERSION.SDK_INT >= VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (requestCode == 1) {
                // Only RECORD_AUDIO and GET_ACCOUNTS are checked; if either is denied, nothing
                // more happens and the activity stays open.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startStreaming()
                }
            }
            if (requestCode == MY_CAMERA_REQUEST_CODE) {
                // If the camera permission is denied, the activity stays open without finishing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraService()
                }
            }
        }

    }

    fun startStreaming() {
        val i = Intent(instance, RecordingService::class.java)
        i.putExtra("recording", StreamingConst.START_STREAM)
        // Starting the service before binding keeps it running after this activity unbinds in
        // onStop or onDestroy.
        startService(i)

        // Binds only once; a repeated call while bound just sends another start command to the
        // service.
        if (!mBound && null == mService) {
            bindService(i, mConnection, Context.BIND_AUTO_CREATE)
        }

    }

    private fun startStreamCount(resultCode: Int, data: Intent?) {
        // Stores the result so that onCountDownEnd can hand it to the service after the countdown.
        resultCodeForStreamService = resultCode
        intentForStreanService = data
        startCountDownAnimation()
    }

    private fun startCountDownAnimation(){
        val scaleAnimation = ScaleAnimation(1.0f /* fromScale */,
            0.0f /* toScaleX */,
            1.0f /* fromScale */,
            0.0f /* toScaleY */,
            Animation.RELATIVE_TO_SELF, 0.5f /* px center X */,
            Animation.RELATIVE_TO_SELF, 0.5f /* py center Y */)
        val alpha = AlphaAnimation(1f, 0f)

        // Passing false lets each animation keep its own interpolator. Together, they shrink each
        // number toward its centre while fading it out.
        val animSet = AnimationSet(false)
        animSet.addAnimation(scaleAnimation)
        animSet.addAnimation(alpha)

        countDownAnimation.setAnimation(animSet)
        // Resets to 3 on every run, so a repeat after reconnecting counts the full three steps.
        countDownAnimation.setStartCount(3)
        countDownAnimation.start()
    }

    /** Defines callbacks for service binding, passed to bindService().  */
    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Bound to RecordingService: cast the IBinder and get the service instance.
            val binder = service as RecordingService.RecordingBinder
            mService = binder.service
            mBound = true
            // Launch the service's streamer intent and wait for its result.
            if (mService != null) {
                val intent = mService!!.getStreamerIntent()
                // If no activity resolves the intent, nothing is launched and the countdown never
                // starts.
                if (intent != null && intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, REQUEST_CODE_STREAM)
                }

            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
            mService = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result with a live service starts the countdown; a cancelled result leaves
        // the activity waiting.
        if ((requestCode == REQUEST_CODE_STREAM && resultCode == Activity.RESULT_OK) && mService != null) {
            startStreamCount(resultCode, data)

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkCameraPermission() {
        // The camera service is started only when overlay permission is granted on Android M or
        // later; otherwise the activity finishes without it.
        if (VERSION.SDK_INT >= VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
                } else
                    startCameraService()
            } else
                startCameraService()
        } else
            finish()
    }

    private fun startCameraService() {
        // The activity closes as soon as CameraService has been started.
        startService(Intent(this@RecordingActivity, CameraService::class.java))
        finish()
    }

    override fun onStop() {
        // Clearing both fields makes the matching check in onDestroy skip a second unbind.
        if (null != mService && mBound) {
            unbindService(mConnection)
            mBound = false
            mService = null
        }

        super.onStop()
    }

    override fun onDestroy() {
        // Uses the same guarded unbind as onStop; once onStop has cleared the fields, this does
        // nothing.
        if (null != mService && mBound) {
            unbindService(mConnection)
            mBound = false
            mService = null
        }

        super.onDestroy()
    }
}
