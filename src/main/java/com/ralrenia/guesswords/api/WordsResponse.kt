/*
 * Gson body of the word list endpoint; the JSON field tasks fills response, which stays null if
 * the field is absent.
 */
package com.ralrenia.guesswords.api

import com.ralrenia.guesswords.database.entity.Word
import com.google.gson.annotations.SerializedName

class WordsResponse {
    @SerializedName("tasks")
    var response: List<Word>? = null
}
