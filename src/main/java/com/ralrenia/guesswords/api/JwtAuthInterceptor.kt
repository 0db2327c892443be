/*
 * OkHttp interceptor that copies each outgoing request and adds the supplied token, prefixed with
 * Bearer, in the x-access-token header.
 */
package com.ralrenia.guesswords.api

import androidx.core.util.Supplier
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class JwtAuthInterceptor(private val jwtTokenSupplier: Supplier<String>?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        val newRequest = originalRequest.newBuilder()
        // The supplier is asked again on every request; with no supplier, the header text reads
        // Bearer null.
        val bearerToken = String.format("Bearer %s", jwtTokenSupplier?.get())
        newRequest.header("x-access-token", bearerToken)
        return chain.proceed(newRequest.build())
    }
}
