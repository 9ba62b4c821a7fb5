/*
 * Holds one ingest server's id, name, URL template text and availability flag, which defaults to
 * true.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

class TwitchIngestServer {
    var id:String = ""
    var available: Boolean = true
    var name: String = ""
    var urlTemplates: String = ""
}
