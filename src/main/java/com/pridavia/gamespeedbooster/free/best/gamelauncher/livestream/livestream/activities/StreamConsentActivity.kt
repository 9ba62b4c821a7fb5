/*
 * Control passes through three steps. onCreate binds the service. onServiceConnected asks for
 * consent with the service's own intent. onActivityResult then either starts streaming or sends
 * STOP_STREAM. Each path that gets a consent result ends in finish, and onDestroy releases the
 * binding. The service was already started by StreamSettingDialog, so unbinding does not end it.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst

/**
 * The screen-capture consent of a Twitch or YouTube stream (a dialog cannot take an activity
 * result). It binds the streaming service that StreamSettingDialog started (extra "service"), asks
 * for the consent the service's RtmpDisplay needs, and hands the result to
 * StreamingService.startStreaming; then it opens the game (extra "recordableApp") and the face
 * camera when the video settings ask for it. Without consent the service is stopped.
 */
class StreamConsentActivity : Activity() {

    /**
     * Lets onActivityResult tell the consent result from any other result.
     */
    private val REQUEST_CODE_STREAM = 105
    private var mService: StreamingService? = null
    private var mBound = false

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = (service as StreamingService.StreamingBinder).getService()
            mBound = true
            val consent = mService!!.getStreamerIntent()
            // When the service gives no consent intent, the activity closes without streaming or
            // opening the game.
            if (consent != null) startActivityForResult(consent, REQUEST_CODE_STREAM) else finish()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
            mService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the Class extra put by StreamSettingDialog; without it the cast throws.
        val service = intent.getSerializableExtra("service") as Class<*>
        bindService(Intent(this, service), mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results of other requests and results that arrive after the service has
        // disconnected.
        if (requestCode != REQUEST_CODE_STREAM || mService == null) return
        if (resultCode == RESULT_OK && data != null) {
            // Streaming starts before the game opens, so capture is running when the game comes to
            // the front.
            mService!!.startStreaming(resultCode, data)
            val game = intent.getStringExtra("recordableApp")
            val launchIntent = if (game == null) null else packageManager.getLaunchIntentForPackage(game)
            if (launchIntent != null) startActivity(launchIntent)
            val prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
            // Face-cam starts only if all of these hold: the setting is on, the API level is 23 or
            // higher (where canDrawOverlays and checkSelfPermission exist), overlay permission is
            // granted and camera permission is granted. Otherwise the stream runs without the
            // camera and nothing is requested.
            if (prefs.getBoolean(getString(R.string.enable_camera), false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Settings.canDrawOverlays(this) && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startService(Intent(this, CameraService::class.java))
            }
        } else {
            // Refused consent sends STOP_STREAM to the same service class as a start intent, so
            // the service shuts itself down.
            startService(Intent(this, mService!!.javaClass).putExtra("stream", StreamingConst.STOP_STREAM))
        }
        finish()
    }

    override fun onDestroy() {
        // unbindService throws for a connection that is not bound, so the flag guards it.
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
        super.onDestroy()
    }
}
