/*
 * Holds a group's id, name, privacy text and admin flag; the picture URL may be null.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

class UserFacebookGroup {
    var id: String = ""
    var name: String = ""
    var privacy: String = ""
    var isAdministrator: Boolean = false
    var pictureUrl: String? = null
}
