/*
 * Retrofit endpoints for the word list, the word count and sign-in; the paths are relative to the
 * client's base URL.
 */
package com.ralrenia.guesswords.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface JsonPlaceHolderApi {
    @GET("activityTasks")
    fun getWords(): Call<WordsResponse>?

    @GET("activityTasks/count")
    fun getCount(): Call<CountResponse>?

    @POST("auth/signin")
    fun postSignin(@Body remoteUser: RemoteUser): Call<RemoteUser>
}
