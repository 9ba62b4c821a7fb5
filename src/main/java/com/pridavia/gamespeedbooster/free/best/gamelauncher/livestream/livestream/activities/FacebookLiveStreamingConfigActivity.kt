/*
 * Runs the setup for a live stream to a Facebook wall or page. It logs the user in with the
 * publish_video permission, creates a live video through the Graph API and stores the returned
 * stream URL in StreamingConst, then starts and binds StreamingService. Once the service is bound,
 * the service's streamer intent is launched for a result; an OK result starts a countdown, and
 * when the countdown ends the service streams, the chosen app is launched and, if enabled and
 * allowed, CameraService starts. The service connection state and the saved capture result are
 * shared across these callbacks, and most failure paths close the activity.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.UIStreamStatusListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.StreamToType
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.CountDownAnimation
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.START_STREAM
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.STREAM_URL
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.currentStreamToTypeSelectionIndex
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst.Companion.userFbPages

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.json.JSONObject

/**
 * Implements UIStreamStatusListener so the bound service can report connection events back, and
 * CountDownListener so the countdown can hand control to onCountDownEnd.
 */
class FacebookLiveStreamingConfigActivity : AppCompatActivity(), UIStreamStatusListener, CountDownAnimation.CountDownListener {



    private val TAG = "FacebookLiveStreaming"
    /**
     * Non-null only between onServiceConnected and the next disconnect or unbind; mBound is set
     * and cleared together with it.
     */
    private var mService: StreamingService? = null
    private var mBound = false

    /**
     * REQUEST_CODE_STREAM tags the streamer intent's result and MY_CAMERA_REQUEST_CODE tags the
     * camera request; the general permission request uses the literal code 1.
     */
    private val REQUEST_CODE_STREAM = 105
    private val MY_CAMERA_REQUEST_CODE = 110
    /**
     * Checked on create and again on every click; onRequestPermissionsResult reads the first two
     * results, RECORD_AUDIO and GET_ACCOUNTS, for request code 1.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private var callbackManager: CallbackManager? = null
    /**
     * Set in onCreate and used as the listener and Intent context once the service connects, so it
     * must be assigned before startStreaming runs.
     */
    private lateinit var instance: FacebookLiveStreamingConfigActivity
    private lateinit var prefs: SharedPreferences
    private var enableCamera = false

    /**
     * The result code and data from the streamer intent, held here until the countdown ends and
     * they are passed to the service.
     */
    private var intentForStreanService: Intent? = null
    private var resultCodeForStreamService = 0

    /**
     * Start value for the countdown; onCountDownEnd resets it to 5.
     */
    private var startStreamCount = 5
    private var countDownAnimation: CountDownAnimation? = null

    /**
     * "N/A" means no app was chosen and "preLaunched" means the app is not launched after the
     * countdown; any other value is treated as a package name.
     */
    private var playableAppPackage = "N/A"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /** Full screen */
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_facebook_live_streaming_config)
        // Below API 23 hasPermissions always returns true, so this request is only made on devices
        // with runtime permissions.
        if (!hasPermissions(this, *PERMISSIONS))
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)



        val bundle = intent.extras
        // Throws if the activity was started without extras.
        val recordableApp = bundle!!.getString("recordableApp", "N/A")
        playableAppPackage = recordableApp

        // finish() does not return from onCreate, so the login setup and the rest of this method
        // still run.
        if(recordableApp=="N/A"){
            Toast.makeText(this, "Please first application to stream!", Toast.LENGTH_SHORT).show()
            finish()
        }

        this.instance = this
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        // Starts the login flow right away; it is started again if the permissions request for
        // code 1 is granted.
        setupFacebooklogin()

        enableCamera = prefs.getBoolean(getString(R.string.enable_camera), false)
        if (enableCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkCameraPermission()
        }
        initCountDownAnimation()
    }


    /**
     * Returns false on the first permission not granted; below API 23 or with a null context it
     * returns true without checking anything.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * On connect, registers this activity as the status listener and, if the service has a
     * streamer intent, launches it so that its result reaches onActivityResult under
     * REQUEST_CODE_STREAM.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as StreamingService.StreamingBinder
            mService = binder.getService()
            mBound = true
            mService!!.setStreamUIStatusListener(instance)
            if (mService != null && mService!!.getStreamerIntent() != null)
                startActivityForResult(mService!!.getStreamerIntent(), REQUEST_CODE_STREAM)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService!!.setStreamUIStatusListener(null)
            mBound = false
            mService = null
        }
    }

    /**
     * Starts the service before binding so it keeps running after this activity unbinds; binds
     * only when no connection exists yet, so repeated calls just resend the START_STREAM extra.
     */
    fun startStreaming() {
        val intent = Intent(instance, StreamingService::class.java)
        intent.putExtra("stream", START_STREAM)
        startService(intent)
        if (!mBound && mService == null) {
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Unbinds when the activity is no longer visible; because mBound is cleared here, the same
     * block in onDestroy does not unbind a second time.
     */
    override fun onStop() {
        if (mService != null && mBound) {
            mService!!.setStreamUIStatusListener(null)
            unbindService(mConnection)
            mBound = false
            mService = null
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (mService != null && mBound) {
            mService!!.setStreamUIStatusListener(null)
            unbindService(mConnection)
            mBound = false
            mService = null
        }
        super.onDestroy()
    }

    /**
     * Streams only when every permission is held and the device is at API 21 or newer; otherwise
     * it shows an error toast.
     */
    fun onClick() {
        when {
            hasPermissions(this, *PERMISSIONS) -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> startStreaming()
                    else -> showMinSdkError(Build.VERSION_CODES.LOLLIPOP)
                }
            }
            else -> showPermissionsErrorAndRequest()
        }
    }

    private fun showPermissionsErrorAndRequest() {
        Toast.makeText(this, "You need permissions before", Toast.LENGTH_SHORT).show()
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
    }

    /**
     * Maps an API level to a name for the toast; any value other than the two listed is shown as
     * JELLY_BEAN.
     */
    private fun showMinSdkError(sdkNum: Int) {
        var sdkName: String? = null
        when (sdkNum) {
            Build.VERSION_CODES.JELLY_BEAN_MR2 -> sdkName = "JELLY_BEAN_MR2"
            Build.VERSION_CODES.LOLLIPOP -> sdkName = "LOLLIPOP"
            else -> sdkName = "JELLY_BEAN"
        }
        Toast.makeText(this, "You need min Android $sdkName (API $sdkNum )", Toast.LENGTH_SHORT).show()
    }

    /**
     * Granting the first two general permissions restarts the login; denying the camera closes the
     * activity. Other outcomes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setupFacebooklogin()
            } else if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }
    }

    /**
     * The countdown draws into the remainingSec text view and reports back through onCountDownEnd.
     */
    private fun initCountDownAnimation(){
        // The countdown starts from 5.
        countDownAnimation = CountDownAnimation(findViewById<RobotoRegular>(R.id.remainingSec), 5)
        countDownAnimation!!.setCountDownListener(this)
    }

    @Throws(IOException::class)
    override fun onCountDownEnd(animation: CountDownAnimation) {
        findViewById<LinearLayout>(R.id.infoLayout).visibility = View.GONE
        startStreamCount = 5
        if(mService != null && intentForStreanService != null){
            mService!!.startStreaming(resultCodeForStreamService, intentForStreanService!!)
            if (playableAppPackage != "N/A" && playableAppPackage != "preLaunched"){
                // Throws if the package has no launch intent; the assignment below replaces all
                // flags with FLAG_ACTIVITY_CLEAR_TOP.
                val launchIntent = packageManager.getLaunchIntentForPackage(playableAppPackage)
                launchIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(launchIntent)
            }
            // startCameraService also calls finish, so with the camera enabled the activity closes
            // before the delayed finish runs.
            if(enableCamera && isCameraPermissoinGranted()){
                startCameraService()
            }
        }
        Handler().postDelayed(object: Runnable {
            override fun run() {
                finish()
            }
        }, 7000)
    }

    /**
     * Saves the capture result for onCountDownEnd before the countdown begins.
     */
    private fun startStreamCount(resultCode: Int, data: Intent) {
        this.resultCodeForStreamService = resultCode
        this.intentForStreanService = data
        startCountDownAnimation()
    }

    private fun startCountDownAnimation(){
        // Each number shrinks from full size to zero around its own centre while fading from
        // opaque to transparent; AnimationSet(false) lets each animation keep its own
        // interpolator.
        val scaleAnimation = ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnimation = AlphaAnimation(1f, 0f)
        val animations = AnimationSet(false)
        animations.addAnimation(scaleAnimation)
        animations.addAnimation(alphaAnimation)

        countDownAnimation!!.setAnimation(animations)
        countDownAnimation!!.setStartCount(startStreamCount)

        countDownAnimation!!.start()
    }

    /**
     * A successful connection needs no UI change; a failure or disconnect closes the activity.
     */
    override fun onConnectionSuccess() {}

    override fun onConnectionFailed() {
        finish()
    }

    override fun onDisconnect() {
        finish()
    }

    /** Facebook login settings */

    private val facebookLiveStreamPermissions = listOf("publish_video")

    /**
     * Logs a Base64 SHA digest of each signing certificate of this package; it is not called from
     * any method in this class.
     */
    fun printHashKey() {
        try {
            @SuppressLint("PackageManagerGetSignatures") val info = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES)
            for (i in info.signatures.indices) {
                val md = MessageDigest.getInstance("SHA")
                md.update(info.signatures[i].toByteArray())
                val hashKey = String(Base64.encode(md.digest(), 0))
                Log.i(TAG, "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "printHashKey()", e)
        } catch (e: Exception) {
            Log.e(TAG, "printHashKey()", e)
        }

    }

    /**
     * A fresh CallbackManager receives the login result, which reaches it through
     * onActivityResult; the login is then started at once, asking only for publish_video.
     */
    private fun setupFacebooklogin() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // An empty set of newly granted permissions counts as a denial; if any were
                // granted, the stream goes ahead only when publish_video is among them.
                if (!loginResult.recentlyGrantedPermissions.isEmpty()) {
                    val granted = loginResult.recentlyGrantedPermissions
                    for (permission in granted) {
                        Log.d("facebook", "Facebook Granted permission : $permission")
                    }

                    val declined = loginResult.recentlyDeniedPermissions
                    for (permission in declined) {
                        Toast.makeText(this@FacebookLiveStreamingConfigActivity, "Permission denied : $permission", Toast.LENGTH_LONG).show()
                    }

                    if (loginResult.recentlyGrantedPermissions.contains("publish_video")) {
                        val accessToken = loginResult.accessToken
                        startStreaming(accessToken)
                    } else {
                        Toast.makeText(this@FacebookLiveStreamingConfigActivity, "Publish live permission denied", Toast.LENGTH_LONG).show()
                        finish()
                    }
                } else {
                    Toast.makeText(this@FacebookLiveStreamingConfigActivity, "Permission denied", Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onCancel() {}

            override fun onError(exception: FacebookException) {
                // Matches the error message text exactly; on a match it logs out and starts a new
                // login, but finish() still runs after it.
                if (exception.message == "User logged in as different Facebook user.") {
                    LoginManager.getInstance().logOut()
                    LoginManager.getInstance().logInWithPublishPermissions(this@FacebookLiveStreamingConfigActivity, facebookLiveStreamPermissions)
                }
                Log.e("FacebookCallback", "ERRPR : " + exception.message)
                finish()
            }
        })

        if (LoginManager.getInstance() != null)
            LoginManager.getInstance().logInWithPublishPermissions(this, facebookLiveStreamPermissions)
    }

    /**
     * Shows the progress card in place of the login card; a stream type other than WALL or PAGE
     * starts no request and leaves the progress card showing.
     */
    private fun startStreaming(accessToken: AccessToken) {
        findViewById<CardView>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<CardView>(R.id.facebookLogin).visibility = View.GONE

        when (StreamingConst.currentStreamToType) {
            StreamToType.WALL -> {
                streamOnWall(accessToken)
            }
            StreamToType.PAGE -> {
                streamOnPage(accessToken)
            }
            else -> {}
        }
    }

    private fun streamOnPage(accessToken: AccessToken) {
        // Any exception while building or sending the request, including an out-of-range page
        // index, is logged and the activity stays on the progress card.
        try {
            // Page access token built from the user's token data
            val graphPageToken = AccessToken(
                    userFbPages[currentStreamToTypeSelectionIndex].accessToken,
                    accessToken.applicationId,
                    accessToken.userId,
                    accessToken.permissions,
                    accessToken.declinedPermissions,
                    accessToken.expiredPermissions,
                    accessToken.source,
                    null,
                    accessToken.lastRefresh,
                    accessToken.dataAccessExpirationTime)

            val pageId = userFbPages[currentStreamToTypeSelectionIndex].id
            val stream_title = StreamingConst.stream_title
            val stream_description = StreamingConst.stream_description
            val privacy = JSONObject()
            privacy.put("value", "EVERYONE")
            val privacyString = privacy.toString()

            // POSTs to the page's live_videos edge; the callback reads id and secure_stream_url,
            // saves the id in prefs, puts the URL in STREAM_URL and starts the service.
            val request = GraphRequest.newPostRequest(graphPageToken, "/$pageId/live_videos",
                    JSONObject().put("title", stream_title).put("description", stream_description + ".").put("privacy", privacy)) {
                // A response without these fields throws JSONException here, which is only logged,
                // so no stream is started.
                try {
                    val jsonGraphObject = it.jsonObject
                    val fb_stream_id = jsonGraphObject.getString("id")
                    val fb_stream_url = jsonGraphObject.getString("secure_stream_url")

                    val editor = prefs.edit()
                    editor.putString(getString(R.string.facebookLiveVideoId), fb_stream_id)
                    // commit writes synchronously, so the id is stored before the service is
                    // started below.
                    editor.commit()

                    STREAM_URL = fb_stream_url
                    startStreaming()
                } catch (e: Exception) {
                    Log.e("FacebookResponse", e.message + "")
                }
            }

            // The privacy object is also set as a string parameter, in addition to being part of
            // the JSON body.
            val parameters = request.parameters
            parameters.putString("privacy", privacyString)
            request.parameters = parameters
            request.executeAsync()

        } catch (e: Exception) {
            Log.e("FacebookProfile", e.message + "")
        }
    }

    /**
     * Same flow as streamOnPage, but posts to the logged-in user's own live_videos edge with the
     * user's token.
     */
    private fun streamOnWall(accessToken: AccessToken) {
        try {
            val user_id = accessToken.userId
            val stream_title = StreamingConst.stream_title
            val stream_description = StreamingConst.stream_description
            val privacy = JSONObject()
            privacy.put("value", "EVERYONE")
            val privacyString = privacy.toString()

            val request = GraphRequest.newPostRequest(accessToken, "/" + user_id + "/live_videos",
                    JSONObject().put("title", stream_title).put("description", stream_description + ".").put("privacy", privacy)) {
                try {
                    val jsonGraphObject = it.jsonObject
                    val fb_stream_id = jsonGraphObject.getString("id")
                    val fb_stream_url = jsonGraphObject.getString("secure_stream_url")

                    val editor = prefs.edit()
                    editor.putString(getString(R.string.facebookLiveVideoId), fb_stream_id)
                    editor.commit()

                    STREAM_URL = fb_stream_url

                    startStreaming()
                } catch (e: Exception) {
                    Log.e("FacebookResponse", e.message + "")
                }
            }

            val parameters = request.parameters
            parameters.putString("privacy", privacyString)
            request.parameters = parameters
            request.executeAsync()

        } catch (e: Exception) {
            Log.e("FacebookProfile", e.message + "")
        }
    }

    /**
     * When the streaming permission is granted, start the countdown to streaming.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A streamer result of OK with a bound service swaps the progress card for the info layout
        // and starts the countdown; any other result that carries data is passed to the login
        // CallbackManager.
        when {
            requestCode == REQUEST_CODE_STREAM && resultCode == Activity.RESULT_OK -> {
                if (mService != null) {
                    findViewById<CardView>(R.id.progressBar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE
                    // Throws if the OK result carried no data.
                    startStreamCount(resultCode, data!!)
                }
            }
            data != null -> callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Asks for the camera only when isCameraPermissoinGranted reports false; its result is handled
     * under MY_CAMERA_REQUEST_CODE.
     */
    private fun checkCameraPermission(){
        if(!isCameraPermissoinGranted())
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
    }

    /**
     * Returns true only on API 23 or newer when the app may draw overlays and the CAMERA
     * permission is granted; on older devices it returns false.
     */
    private fun isCameraPermissoinGranted(): Boolean{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.canDrawOverlays(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                }else{
                    return true
                }
            }else{
                return false
            }
        }else{
            return false
        }
    }

    /**
     * Starts CameraService and closes the activity, which happens right after streaming begins in
     * onCountDownEnd.
     */
    private fun startCameraService(){
        startService(Intent(this, CameraService::class.java))
        finish()
    }
}
