/*
 * Holds a user's channel id, names, logo and profile links, stream key and email, each an empty
 * string until set.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

class TwitchUserChannel {
    var id: String = ""
    var displayName: String = ""
    var username: String = ""
    var logoUrl: String = ""
    var userTwitchUrl: String = ""
    var userStreamKey: String = ""
    var userEmail: String = ""
}
