package com.ralrenia.guesswords.api

import com.google.gson.annotations.SerializedName

/**
 * Body of auth/signin: the app sends name and password, the answer carries the token.
 */
data class RemoteUser(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("token")
    val token: String? = null)
