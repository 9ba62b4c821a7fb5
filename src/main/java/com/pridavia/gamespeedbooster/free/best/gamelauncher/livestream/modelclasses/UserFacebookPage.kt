/*
 * Holds a page's id, access token, name and category; the cover photo URL may be null.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

class UserFacebookPage {
    var id: String = ""
    var accessToken: String = ""
    var name: String = ""
    var category: String = ""
    var coverPhotoUrl: String? = null
}
