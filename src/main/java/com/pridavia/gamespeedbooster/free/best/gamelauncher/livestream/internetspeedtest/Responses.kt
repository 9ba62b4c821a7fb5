/*
 * Groups two top-level XML response shapes: a settings document carrying one client element, and a
 * servers document carrying a list of Server entries.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import java.util.ArrayList

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

class Responses {
    /**
     * strict = false lets the parser skip elements and attributes that are not mapped here.
     */
    @Root(name = "settings", strict = false)
    data class ClientResponse(@field:Element(name = "client")
                              var client: Client = Client())

    @Root(name = "servers", strict = false)
    data class ServerResponse(@field:ElementList
                              var servers: List<Server> = ArrayList())
}
