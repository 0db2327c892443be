package com.ralrenia.guesswords.business

class Constants {
    companion object {

        const val PLAY_LOCAL_WORDS_ONLY = "PLAY_LOCAL_WORDS_ONLY"

        /**
         * Renaming this key stops reading any value stored under the old key.
         */
        const val AD_SHARED_PREFERENCE = "AD_SHARED_PREFERENCE_INT_2"
        const val AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000"
        const val TEST_DEVICE = "xx"

        /**
         * Base URL of the word server; WordUpdater reads it at every sync.
         */
        var WORD_SERVER_URL = "http://localhost:8080/"
        const val WORD_SERVER_USER = "guesswords"
        const val WORD_SERVER_PASSWORD = "guesswords"

    }
}
