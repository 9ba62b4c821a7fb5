/*
 * Holds the attributes of the client element in a speed test settings response, which Simple XML
 * maps onto the fields through the field-targeted annotations.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that lets the
 * serializer create the object before filling the fields. Attributes without required = true still
 * take Simple XML's default, which is also required.
 */
@Root(name = "client")
data class Client(@field:Attribute(name = "ip", required = true)
                  var myIpAddress: String = "",
                  @field:Attribute(name = "lat", required = true)
                  var latitude: Double = 0.0,
                  @field:Attribute(name = "lon", required = true)
                  var longitude: Double = 0.0,
                  @field:Attribute(name = "isp", required = true)
                  var myIsp: String = "",
                  @field:Attribute(name = "isprating", required = true)
                  var myIspRating: Float = 0f,
                  @field:Attribute(name = "rating")
                  var myRating: Float = 0f,
                  @field:Attribute(name = "ispdlavg")
                  var ispdlavg: Float = 0f,
                  @field:Attribute(name = "ispulavg")
                  var ispulavg: Float = 0f,
                  @field:Attribute(name = "loggedin")
                  var loggedin: Int = 0,
                  @field:Attribute(name = "country")
                  var countryCode: String = "")
