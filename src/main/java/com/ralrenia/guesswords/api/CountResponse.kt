/*
 * Gson body of the count endpoint, read from the JSON field count.
 */
package com.ralrenia.guesswords.api

import com.google.gson.annotations.SerializedName

data class CountResponse(
    @SerializedName("count")
    val count: Int)
