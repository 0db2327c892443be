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
         * Picks uniformly among the enabled categories, e.g. with two enabled each has a 1 in 2
         * chance. With none enabled, all three are possible, so a category is always returned.
         */
        fun randomCategory(gameSettings: GameSettings): String{
            val possiblities = ArrayList<String>()
            if(gameSettings.draw)
                possiblities.add(DRAW)
            if(gameSettings.explain)
                possiblities.add(EXPLAIN)
            if(gameSettings.pantomime)
                possiblities.add(PANTOMIME)
            if(possiblities.isEmpty()){
                possiblities.add(DRAW)
                possiblities.add(PANTOMIME)
                possiblities.add(EXPLAIN)
            }
            return possiblities[Random.nextInt(possiblities.size)]
        }

        /**
         * Any unknown category falls back to the explain text, matching the fallback in
         * categoryResourceImageId.
         */
        fun categoryDisplayText(category: String): String{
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
