package com.ralrenia.guesswords.api

import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.viewmodel.WordViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Fetches the generated words from the word server: signs in first, then every request carries
 * the token through JwtAuthInterceptor. A server that cannot be reached or refuses gives no words.
 */
object WordUpdater {

    private fun api(client: OkHttpClient): JsonPlaceHolderApi = Retrofit.Builder()
        .baseUrl(Constants.WORD_SERVER_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(JsonPlaceHolderApi::class.java)

    /**
     * Signs in and returns an api whose requests carry the token, or null when sign-in fails.
     */
    private fun signedInApi(): JsonPlaceHolderApi? {
        val user = RemoteUser(Constants.WORD_SERVER_USER, Constants.WORD_SERVER_PASSWORD)
        val token = api(OkHttpClient()).postSignin(user).execute().body()?.token ?: return null
        return api(OkHttpClient.Builder().addInterceptor(JwtAuthInterceptor { token }).build())
    }

    suspend fun generateWordList(): List<Word> = withContext(Dispatchers.IO) {
        try {
            signedInApi()?.getWords()?.execute()?.body()?.response ?: emptyList()
        } catch (e: IOException) {
            emptyList()
        }
    }

    /**
     * Stores the server's words when its count differs from the given stored count; on failure
     * the stored words stay.
     */
    fun updateLocalWordDatabase(count: Int, wordViewModel: WordViewModel, scope: CoroutineScope) {
        scope.launch {
            val words = withContext(Dispatchers.IO) {
                try {
                    val api = signedInApi() ?: return@withContext null
                    val serverCount = api.getCount()?.execute()?.body()?.count
                    if (serverCount == null || serverCount == count) null
                    else api.getWords()?.execute()?.body()?.response
                } catch (e: IOException) {
                    null
                }
            }
            if (words != null) {
                wordViewModel.update(words)
            }
        }
    }
}
