/*
 * Maps the attributes of a Simple XML client element onto fields: IP address, latitude and
 * longitude, ISP name and rating, user rating, ISP download and upload averages, a logged-in
 * number and the country code. Each annotation targets the backing field so Simple XML reads and
 * writes the fields directly, not the Kotlin properties. Because every constructor parameter has a
 * default, the data class can be created with no arguments.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.models

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Only ip, lat, lon, isp and isprating state required = true outright; the other attributes leave
 * required at the annotation's default.
 */
@Root(name = "client")
data class Client(
        @field:Attribute(name = "ip", required = true)
        var myIpAddress: String = "",
        @field:Attribute(name = "lat", required = true)
        var latitude: Double = 0.0,
        @field:Attribute(name = "lon", required = true)
        var longitude: Double = 0.0,
        @field:Attribute(name = "isp", required = true)
        var myIsp: String = "",
        @field:Attribute(name = "isprating", required = true)
        var myIspRating: Float = 0.0f,
        @field:Attribute(name = "rating")
        var myRating: Float = 0.0f,
        @field:Attribute(name = "ispdlavg")
        var ispdlavg: Float = 0.0f,
        @field:Attribute(name = "ispulavg")
        var ispulavg: Float = 0.0f,
        @field:Attribute(name = "loggedin")
        var loggedin: Int = 0,
        @field:Attribute(name = "country")
        var countryCode: String = ""
)
