package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.TwitchStreamingService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.YoutubeStreamService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst

/**
 * The last step before going live on the platform picked in the streaming dialog ("facebook",
 * "youtube" or "twitch"): the stream's title and description, kept in StreamingConst for the
 * streaming code. Go Live opens FacebookLiveStreamingConfigActivity for Facebook (it signs in with
 * the publish permission and creates the live video); for Twitch and YouTube it starts the
 * platform's streaming service and StreamConsentActivity, which asks for screen-capture consent.
 * Each flow opens the game (its package is handed on as "recordableApp").
 */
class StreamSettingDialog(private val activity: Activity, private val app: App, private val platform: String) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.stream_setting_dialog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        findViewById<ImageView>(R.id.streamAppIcon).setImageDrawable(app.icon)
        findViewById<TextView>(R.id.streamAppName).text = app.app_name
        // Any platform other than facebook or youtube is shown as Twitch, as goLive streams it
        // through TwitchStreamingService.
        findViewById<TextView>(R.id.streamPlatform).text = activity.getString(R.string.stream_setting_platform,
                when (platform) {
                    "facebook" -> "Facebook"
                    "youtube" -> "YouTube"
                    else -> "Twitch"
                })
        val title = findViewById<EditText>(R.id.streamTitle)
        // A title left empty from before is prefilled with the game's name.
        title.setText(if (StreamingConst.stream_title.isEmpty()) app.app_name else StreamingConst.stream_title)
        findViewById<EditText>(R.id.streamDescription).setText(StreamingConst.stream_description)

        findViewById<Button>(R.id.streamCancel).setOnClickListener { cancel() }
        findViewById<Button>(R.id.streamStart).setOnClickListener {
            // A blank or whitespace-only title keeps the dialog open with an error.
            if (title.text.toString().trim().isEmpty()) {
                title.error = activity.getString(R.string.stream_setting_title_missing)
                return@setOnClickListener
            }
            // Stored before goLive so the service and the Facebook setup see the new title and
            // description.
            StreamingConst.stream_title = title.text.toString().trim()
            StreamingConst.stream_description = findViewById<EditText>(R.id.streamDescription).text.toString().trim()
            goLive()
            dismiss()
        }
    }

    private fun goLive() {
        if (platform == "facebook") {
            // Facebook starts no service here. Its config activity carries the flow on.
            val config = Intent(activity, FacebookLiveStreamingConfigActivity::class.java)
            config.putExtra("recordableApp", app.packageName)
            activity.startActivity(config)
            return
        }
        val service = if (platform == "youtube") YoutubeStreamService::class.java else TwitchStreamingService::class.java
        val start = Intent(activity, service)
        // The service is started before StreamConsentActivity binds it, so unbinding there does
        // not stop it.
        start.putExtra("stream", StreamingConst.START_STREAM)
        activity.startService(start)
        val consent = Intent(activity, StreamConsentActivity::class.java)
        // The service class goes as a Serializable extra, read back with getSerializableExtra.
        consent.putExtra("service", service)
        consent.putExtra("recordableApp", app.packageName)
        activity.startActivity(consent)
    }
}
