package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services

/**
 * Streams to Twitch: StreamingService's capture, bubble, notification, reconnect and commands
 * (int extra "stream"), to StreamingConst.STREAM_URL, which the streaming dialog sets to the
 * chosen ingest server plus the channel's stream key before this service starts.
 */
class TwitchStreamingService : StreamingService() {

    override val platform = "twitch"

    /**
     * The safe cast gives null while StreamingService's mInstance holds another platform's
     * service.
     */
    companion object {
        /** The running Twitch service, or null. */
        val serviceInstance: TwitchStreamingService?
            get() = mInstance as? TwitchStreamingService
    }
}
