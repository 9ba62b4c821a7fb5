/*
 * Holds one speed-test server entry read from XML, with each property filled by Simple XML from
 * the attribute named in its annotation.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.models

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor for the XML reader.
 * Attributes are required by default, so a missing one fails parsing.
 */
@Element(name = "server")
data class Server(
        @field:Attribute(name = "url")
        var uploadUrl : String = "",

        @field:Attribute(name = "lat")
        var latitude : Double = 0.0,

        @field:Attribute(name = "lon")
        var longitude : Double = 0.0,

        @field:Attribute(name = "name")
        var serverLocation : String = "",

        @field:Attribute(name = "country")
        var countryName : String = "",

        @field:Attribute(name = "cc")
        var countryCode : String = "",

        @field:Attribute(name = "sponsor")
        var sponsorName : String = "",

        @field:Attribute(name = "id")
        var Id : Int = 0,

        @field:Attribute(name = "host")
        var hostUrl : String = ""
)
