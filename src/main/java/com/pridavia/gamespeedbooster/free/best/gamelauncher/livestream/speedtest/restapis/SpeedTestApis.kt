/*
 * Declares two GET endpoints resolved against the client's base URL. Each request runs only when
 * its Observable is subscribed.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.restapis

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.models.Responses
import io.reactivex.Observable
import retrofit2.http.GET

interface SpeedTestApis
{
    @GET("speedtest-config.php")
    fun getClientInfo():Observable<Responses.ClientResponse>

    @GET("speedtest-servers-static.php")
    fun getServers():Observable<Responses.ServerResponse>
}
