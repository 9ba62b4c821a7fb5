/*
 * One callback that is given a GoogleJsonResponseException for an event-creation error.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

import com.google.api.client.googleapis.json.GoogleJsonResponseException

interface YoutubeErrorListener {
    fun onEventCreationError(ex: GoogleJsonResponseException)
}
