/*
 * Holds one speed-test server entry read from XML attributes by the Simple XML framework, mapping
 * short attribute names such as lat, lon and cc onto longer property names.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

@Element(name ="server")
data class Server(
    @field:Attribute(name = "url")
    var uploadUrl:String = "",

    @field:Attribute(name = "lat")
    var latitude:Double = 0.0,

    @field:Attribute(name = "lon")
    var longitude:Double = 0.0,

    @field:Attribute(name = "name")
    var serverLocation:String = "",

    @field:Attribute(name = "country")
    var countryName:String = "",

    @field:Attribute(name = "cc")
    var countryCode:String = "",

    @field:Attribute(name = "sponsor")
    var sponsorName:String = "",

    @field:Attribute(name = "id")
    var Id:Int = 0,

    @field:Attribute(name = "host")
    var hostUrl:String = ""


)
