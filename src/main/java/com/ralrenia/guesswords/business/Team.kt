/*
 * Holds a team's name, skips left and score, which starts at zero.
 */
package com.ralrenia.guesswords.business

data class Team(var skips: Int, var score: Int, val name: String) {
    constructor(skips: Int, name: String) : this(skips, score = 0, name)
}
