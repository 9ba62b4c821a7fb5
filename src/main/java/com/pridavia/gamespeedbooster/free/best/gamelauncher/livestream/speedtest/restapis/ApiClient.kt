/*
 * Builds Retrofit lazily and hands out SpeedTestApis proxies. XML response bodies go through the
 * Simple XML converter, and calls return RxJava2 Observables.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.speedtest.restapis

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class ApiClient
{
    companion object
    {
        private var retrofit: Retrofit? = null
        fun getClient(): SpeedTestApis
        {
            // Only the first call builds the instance against StreamingConst.BASE_URL, and later
            // calls reuse it.
            if (retrofit==null)
            {
                retrofit = Retrofit.Builder()
                        .baseUrl(StreamingConst.BASE_URL)
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
            }
            // Each call creates a fresh proxy, all sharing the one cached Retrofit.
            return retrofit!!.create(SpeedTestApis::class.java)
        }
    }
}
