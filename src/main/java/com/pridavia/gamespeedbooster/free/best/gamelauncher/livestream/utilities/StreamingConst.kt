/*
 * Holds process-wide streaming state and helper functions in one companion object. It contains
 * integer command codes, notification channel names, and mutable session data such as the chosen
 * destination, Facebook pages and groups, Twitch data and the Google credential. Because every
 * member is companion-level, any component that reads or writes these vars sees the same values,
 * with no locking; only internetAvailable is volatile. Both resolution helpers read the preference
 * keyed by R.string.resolution and default to "640x480". isInternetAvailable fills
 * internetAvailable asynchronously, so callers read the flag later rather than receiving a result.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.StreamToType
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchIngestServer
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchUserChannel
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookGroup
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookPage
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.VideoResolution
import java.io.IOException
import java.net.InetAddress
import java.nio.charset.Charset
import java.text.DecimalFormat

class StreamingConst {

    companion object {

        /**
         * Command codes; each value is distinct, and STOP_BACKGROUND_SERVICE uses -1, apart from
         * the non-negative codes.
         */
        val START_STREAM = 0
        val STOP_STREAM = 1
        var MUTE_AUDIO: Int = 2
        var UNMUTE_AUDIO: Int = 3
        val TOGGLE_AUDIO: Int = 4
        val STOP_BACKGROUND_SERVICE: Int = -1
        val RUN_BACKGROUND_SERVICE: Int = 5

        var RECORDING_IS_MUTED: Boolean = false

        /**
         * Resolved once, when the companion is first initialized, under the public Downloads
         * directory; nothing here creates the folder.
         */
        val STORAGE_PATH =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/GameBoosterRecording"

        var STREAM_URL = "rtmp://a.rtmp.youtube.com/live2/STREAM_KEY_PLACEHOLDER"

        val RECORDING_NOTIFICATION_CHANNEL_ID: String = "streaming_plus_recording_notification_channel_id1"

        val RECORDING_NOTIFICATION_CHANNEL_NAME: String = "Shown Persistent notification when streaming screen or when waiting for shake gesture"

        val SHARE_NOTIFICATION_CHANNEL_ID: String = "share_notification_channel_id1"

        val SHARE_NOTIFICATION_CHANNEL_NAME: String = "Show Notification to share or edit the screen video"

        val BASE_URL: String = "https://www.speedtest.net/"

        /**
         * Nullable, so an unknown state can be told apart from true and false.
         */
        var isstreaming: Boolean? = null

        var stream_title: String = ""

        var stream_description: String = ""

        var credential: GoogleAccountCredential? = null

        val SCOPES: Array<String> = arrayOf("profile", "https://www.googleapis.com/auth/youtube")

        val APP_NAME: String = "WatchMe"

        /**
         * Built once at class initialization and shared by every caller of the companion.
         */
        val transport: HttpTransport = AndroidHttp.newCompatibleTransport()

        val jsonFactory: JacksonFactory = JacksonFactory.getDefaultInstance()

        @Volatile
        var internetAvailable = false

        var userAuthToken = ""

        var currentStreamToTypeSelectionIndex = 0

        var ingestServers: ArrayList<TwitchIngestServer> = ArrayList()

        var userFbPages: ArrayList<UserFacebookPage> = ArrayList()

        var userFbGroups: ArrayList<UserFacebookGroup> = ArrayList()

        var userTwitchChannel: TwitchUserChannel? = null

        /**
         * Starts at WALL until some caller assigns another destination.
         */
        var currentStreamToType: StreamToType = StreamToType.WALL



        // value is given in kilobytes
        fun displayValueWithUnit(value: Long, textView: TextView) {
            // Each division moves the input one unit up: /1024 gives MB, /1048576 gives GB and
            // /1073741824 gives TB. The tests are strict, so exactly 1024 gives kb = 1.0, fails kb
            // > 1 and shows "1024 KB", while 2048 shows "2 MB". The "#.##" pattern keeps at most
            // two decimals and drops trailing zeros.
            val df = DecimalFormat("#.##")
            val kb: Double = value / 1024.0
            val mb: Double = value / 1048576.0
            val gb: Double = value / 1073741824.0

            try {
                if (gb > 1) {
                    textView.text = df.format(gb) + " TB"
                } else if (mb > 1) {
                    textView.text = df.format(mb) + " GB"
                } else if (kb > 1) {
                    textView.text = df.format(kb) + " MB"
                } else {
                    textView.text = df.format(value) + " KB"
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun getVideoResolution(pref: SharedPreferences, ctx: Context): VideoResolution {

            // An unset preference falls back to "640x480", and "Auto" gets the same 640x480 at
            // 1200. A string matching no branch leaves the fields as VideoResolution() initialized
            // them.
            val resolution = pref.getString(ctx.getString(R.string.resolution), "640x480")
            val videoResolution = VideoResolution()

            when (resolution) {
                "640x480" -> {
                    videoResolution.width = 640
                    videoResolution.height = 480
                    videoResolution.bitrate = 1200
                }
                "1280x720" -> {
                    videoResolution.width = 1280
                    videoResolution.height = 720
                    videoResolution.bitrate = 4000
                }
                "224x144" -> {
                    videoResolution.width = 224
                    videoResolution.height = 144
                    videoResolution.bitrate = 300
                }
                "320x240" -> {
                    videoResolution.width = 320
                    videoResolution.height = 240
                    videoResolution.bitrate = 600
                }
                "Auto" -> {
                    videoResolution.width = 640
                    videoResolution.height = 480
                    videoResolution.bitrate = 1200
                }
                "1920x1080" -> {
                    videoResolution.width = 1920
                    videoResolution.height = 1080
                    videoResolution.bitrate = 7000
                }
            }

            return videoResolution
        }

        fun getResolution(pref: SharedPreferences, ctx: Context): String {
            // Maps the same stored key to a short label; "Auto" reports "480p", matching its
            // 640x480 mapping, and any unmatched value yields "144p".
            return when (pref.getString(ctx.getString(R.string.resolution), "640x480")) {
                "640x480" -> {
                    "480p"
                }
                "1280x720" -> {
                    "720p"
                }
                "224x144" -> {
                    "144p"
                }
                "320x240" -> {
                    "240p"
                }
                "Auto" -> {
                    "480p"
                }
                "1920x1080" -> {
                    "1080p"
                }
                else -> "144p"
            }
        }

        fun timeConversion(totalSeconds: Int): String {
            // For 3725 seconds: sec is 5, min is 62 % 60 = 2 and hour is 1, giving "01:02:05".
            // Hours are not wrapped, so 360000 seconds gives "100:00:00".
            val sec: Int = totalSeconds % 60
            val min: Int = totalSeconds / 60 % 60
            val hour: Int = totalSeconds / 60 / 60
            var time: String
            time = getTwoDigitNum(hour) + ":"
            time += getTwoDigitNum(min) + ":"
            time += getTwoDigitNum(sec)
            return time
        }

        private fun getTwoDigitNum(num: Int): String {
            // Pads single digits with a leading zero; 10 and above pass through unchanged.
            return if (num < 10) "0$num" else num.toString()
        }

        fun dpToPx(dp: Float, context: Context): Float {
            // Scales by the density in the context's display metrics; spToPx below also applies
            // the user's font scale.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        }

        fun spToPx(sp: Float, context: Context): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
        }

        fun isInternetAvailable() {
            // The DNS lookup blocks and Android rejects network calls on the main thread, so it
            // runs on a new thread. The method returns at once, before the flag changes.
            Thread {
                try {
                    val ipAddr: InetAddress = InetAddress.getByName("www.google.com")
                    internetAvailable = !ipAddr.hostAddress.equals("")
                } catch (e: Exception) {
                    Log.e("isInternetAvailable", e.message + "")
                    // Any exception, such as an unknown host or no network, marks the connection
                    // unavailable.
                    internetAvailable = false
                }
            }.start()
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // No active network gives null and so false; a network that exists but is not
            // connected also gives false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        fun getEncodedBase64(input: String): String {
            return try {
                val data = input.toByteArray(charset("UTF-8"))
                 // Base64.DEFAULT wraps long output with line breaks and adds a trailing newline.
                 // On failure the input comes back unchanged, so callers cannot tell encoded text
                 // from raw text.
                 Base64.encodeToString(data, Base64.DEFAULT)
            }catch (e : Exception){
                Log.e("Base64Encoding","ERROR : ${e.message}")
                input
            }

        }

        fun getBase64DecodedString(input: String): String {
            return try{
                // Malformed Base64 makes decode throw, and the catch returns the input as it was;
                // decoded bytes are read as UTF-8.
                val data: ByteArray = Base64.decode(input, Base64.DEFAULT)
                String(data, charset("UTF-8"))
            }catch (e : Exception){
                Log.e("Base64Decoding","ERROR : ${e.message}")
                input
            }

        }
    }
}
