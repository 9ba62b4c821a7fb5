/*
 * Groups two Simple XML response shapes: a settings document that wraps one client element and a
 * servers document that holds a list of Server entries.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.models

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

class Responses {
    /**
     * Non-strict, so any other elements under settings are skipped and do not fail the read.
     */
    @Root(name = "settings", strict = false)
    data class ClientResponse(
            @field:Element(name = "client")
            var client: Client = Client()
    )

    /**
     * Also non-strict; the list starts empty, so a no-argument instance exists before parsing
     * fills it.
     */
    @Root(name = "servers", strict = false)
    data class ServerResponse(
            @field:ElementList
            var servers: List<Server> = ArrayList()
    )

}
