package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.DateTime
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.CdnSettings
import com.google.api.services.youtube.model.LiveBroadcast
import com.google.api.services.youtube.model.LiveBroadcastContentDetails
import com.google.api.services.youtube.model.LiveBroadcastSnippet
import com.google.api.services.youtube.model.LiveBroadcastStatus
import com.google.api.services.youtube.model.LiveStream
import com.google.api.services.youtube.model.LiveStreamSnippet
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.YoutubeErrorListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst

import java.io.IOException

/**
 * Streams to YouTube: before capture starts it creates a public live broadcast (the stream title
 * and description) and an RTMP live stream through the YouTube Data API, with the account signed in
 * on the streaming dialog (StreamingConst.credential), binds them, and points
 * StreamingConst.STREAM_URL at the stream's ingestion address. From there it is StreamingService:
 * capture, bubble, notification, reconnect and commands (int extra "stream"). A failed API call
 * ends the stream before it starts.
 */
class YoutubeStreamService : StreamingService(), YoutubeErrorListener {

    override val platform = "youtube"

    private var youtube: YouTube? = null
    private var broadcastId: String? = null

    override fun startStreaming(resultCode: Int, data: Intent) {
        // The Data API calls block on the network, so they run on their own thread and hand
        // results back to the main thread.
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val api = YouTube.Builder(StreamingConst.transport, StreamingConst.jsonFactory, StreamingConst.credential)
                        .setApplicationName(StreamingConst.APP_NAME).build()
                // Kept so onDestroy can end the broadcast.
                youtube = api
                // The broadcast goes live by itself once YouTube receives the stream.
                val broadcast = LiveBroadcast().setKind("youtube#liveBroadcast")
                        .setSnippet(LiveBroadcastSnippet()
                                .setTitle(StreamingConst.stream_title)
                                .setDescription(StreamingConst.stream_description)
                                .setScheduledStartTime(DateTime(System.currentTimeMillis())))
                        .setStatus(LiveBroadcastStatus().setPrivacyStatus("public"))
                        .setContentDetails(LiveBroadcastContentDetails().setEnableAutoStart(true))
                val createdBroadcast = api.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute()
                // Stored at once, so a later failure still lets onDestroy complete this broadcast.
                broadcastId = createdBroadcast.id
                // "variable" lets YouTube take whatever resolution and frame rate the video settings give.
                val stream = LiveStream().setKind("youtube#liveStream")
                        .setSnippet(LiveStreamSnippet().setTitle(StreamingConst.stream_title))
                        .setCdn(CdnSettings().setIngestionType("rtmp").setResolution("variable").setFrameRate("variable"))
                val createdStream = api.liveStreams().insert("snippet,cdn", stream).execute()
                // Links the broadcast to the stream; YouTube plays only what arrives on the bound
                // stream.
                api.liveBroadcasts().bind(createdBroadcast.id, "id,contentDetails").setStreamId(createdStream.id).execute()
                val ingestion = createdStream.cdn.ingestionInfo
                // The RTMP URL is the ingestion address, "/", then the stream name, e.g.
                // "<ingestionAddress>/<streamName>".
                StreamingConst.STREAM_URL = ingestion.ingestionAddress + "/" + ingestion.streamName
                // Capture starts back on the main thread, only after every API call succeeded.
                main.post { super.startStreaming(resultCode, data) }
            } catch (e: GoogleJsonResponseException) {
                // Both GoogleJsonResponseException and UserRecoverableAuthIOException are
                // IOExceptions, so they must be caught before the IOException branch.
                main.post { onEventCreationError(e) }
            } catch (e: UserRecoverableAuthIOException) {
                // The account has not yet allowed the app to manage its YouTube channel: Google's
                // consent screen asks, and the next Go Live can create the broadcast.
                main.post {
                    // A service context can only start an activity in a new task.
                    startActivity(e.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    failed("Allow YouTube access, then go live again")
                }
            } catch (e: IOException) {
                Log.e("YoutubeStreamService", e.toString())
                main.post { failed("YouTube live stream could not be created: " + e.message) }
            }
        }.start()
    }

    /** YouTube refused the broadcast or the stream (for example live streaming not enabled on the channel). */
    override fun onEventCreationError(ex: GoogleJsonResponseException) {
        // details can be null; the HTTP status message is used then.
        failed("YouTube live stream could not be created: " + (ex.details?.message ?: ex.statusMessage))
    }

    private fun failed(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        // Stops the service, so onDestroy still completes a broadcast that was already created.
        stopStreaming()
    }

    /** Ends the broadcast this service created, as the Facebook stream ends its live video. */
    override fun onDestroy() {
        val api = youtube
        val id = broadcastId
        // Only a broadcast this service created is ended.
        if (api != null && id != null) {
            // The call runs on its own thread and may finish after the service is gone; failures
            // are only logged.
            Thread {
                try {
                    api.liveBroadcasts().transition("complete", id, "status").execute()
                } catch (e: IOException) {
                    Log.e("YoutubeStreamService", e.toString())
                }
            }.start()
        }
        super.onDestroy()
    }

    companion object {
        /** The running YouTube service, or null. */
        val serviceInstance: YoutubeStreamService?
            get() = mInstance as? YoutubeStreamService
    }
}
