/*
 * Declares two Retrofit GET endpoints, each returning an RxJava Observable of its parsed response
 * type.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import io.reactivex.Observable
import retrofit2.http.GET

interface SpeedTestApis {


    @GET("speedtest-config.php")
    fun getClientInfo(

    ): Observable<Responses.ClientResponse>

    @GET("speedtest-servers-static.php")
    fun getServers(
    ): Observable<Responses.ServerResponse>
}
