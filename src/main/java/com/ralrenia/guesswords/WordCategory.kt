/*
 * Picks and labels the kind of round to play. randomCategory chooses uniformly among the modes
 * enabled in GameSettings. The string it returns can then be passed to categoryDisplayText for a
 * German label and to categoryResourceImageId for a drawable.
 */
package com.ralrenia.guesswords

import com.ralrenia.R
import com.ralrenia.guesswords.business.GameSettings

import kotlin.random.Random

class WordCategory{
    companion object {
        private const val DRAW = "DRAW"
        const val EXPLAIN = "EXPLAIN"
        private const val PANTOMIME = "PANTOMIME"

        /**
         * With only draw and pantomime enabled, the list is [DRAW, PANTOMIME] and nextInt(2) picks
         * one of them. With no mode enabled, all three become candidates, so the list is never
         * empty when indexed.
         */
        fun randomCategory(gameSettings: GameSettings): String{
            val possibilities = ArrayList<String>()
            if(gameSettings.draw)
                possibilities.add(DRAW)
            if(gameSettings.explain)
                possibilities.add(EXPLAIN)
            if(gameSettings.pantomime)
                possibilities.add(PANTOMIME)
            if(possibilities.isEmpty()){
                possibilities.add(DRAW)
                possibilities.add(PANTOMIME)
                possibilities.add(EXPLAIN)
            }
            return possibilities[Random.nextInt(possibilities.size)]
        }

        fun categoryDisplayText(category: String): String{
            // Any unrecognised string falls back to the explain text, just as
            // categoryResourceImageId falls back to the explain icon, so both functions treat
            // unknown values the same way.
            return when(category){
                DRAW -> "Zeichnen"
                EXPLAIN -> "Erklären"
                PANTOMIME -> "Pantomime"
                else -> "Erklären"
            }
        }

        fun categoryResourceImageId(category: String): Int{
            return when(category){
                DRAW -> R.drawable.ic_draw
                EXPLAIN -> R.drawable.ic_explain
                PANTOMIME -> R.drawable.ic_pantomime
                else -> R.drawable.ic_explain
            }
        }

    }
}
