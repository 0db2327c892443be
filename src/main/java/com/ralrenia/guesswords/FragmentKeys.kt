/*
 * Two string constants, each holding its own name, shared through a companion object.
 */
package com.ralrenia.guesswords

class FragmentKeys {
    companion object{
        const val GAME_OVERVIEW = "GAME_OVERVIEW"
        const val GAME_FIELD = "GAME_FIELD"
    }
}
