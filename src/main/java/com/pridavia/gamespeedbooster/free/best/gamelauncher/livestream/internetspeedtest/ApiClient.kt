/*
 * Hands out the speed test API interface backed by one shared Retrofit instance, which is built on
 * first use against Global.BASE_URL, with Simple XML parsing the responses and RxJava 2 adapting
 * the calls.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class ApiClient {
    companion object {
        private var retrofit: Retrofit? = null
        fun getClient(): SpeedTestApis {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(Global.BASE_URL)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            }
            // A new SpeedTestApis proxy is created on each call, while the Retrofit build happens
            // only once.
            return retrofit!!.create(SpeedTestApis::class.java)
        }
    }
}
