/*
 * Runs a two-team word game: both teams are built from the settings, words are drawn at random
 * without replacement from a working pool copied from words, and turns alternate between the
 * teams. Call reset to apply customWordsOnly and any updateCustomWords change, because init copies
 * the full list, generated words included. changeTeam flips the turn and clears the last-round
 * lists.
 */
package com.ralrenia.guesswords.business

import com.ralrenia.guesswords.WordCategory
import com.ralrenia.guesswords.database.entity.Word
import java.util.Random

class GameModel(var gameSettings: GameSettings, val words: ArrayList<Word>, var customWordsOnly: Boolean) {

    val firstTeam: Team
    val secondTeam: Team
    var firstTeamsTurn: Boolean

    var correctWordsLastRound: ArrayList<Word>
    var wrongWordsLastRound: ArrayList<Word>

    private var wordsToPlayWith: ArrayList<Word>

    var category: String

    init {
        firstTeam = Team(gameSettings.skipsPerTeam, gameSettings.team1Name)
        secondTeam = Team(gameSettings.skipsPerTeam, gameSettings.team2Name)
        // False makes secondTeam the current team, so it plays first.
        firstTeamsTurn = false
        wordsToPlayWith = ArrayList(words)
        correctWordsLastRound = ArrayList()
        wrongWordsLastRound = ArrayList()

        category = WordCategory.EXPLAIN
    }

    /**
     * Only words changes here; the working pool keeps its old contents until reset.
     */
    public fun updateCustomWords(customWords: List<Word>) {
        // Replace all non-generated words with the given custom words
        val wordsToRemove = this.words.filter { !it.generated }
        this.words.removeAll(wordsToRemove)
        this.words.addAll(customWords)
    }

    fun changeTeam() {
        firstTeamsTurn = !firstTeamsTurn
        resetLastRoundStats()
    }

    fun currentTeam(): Team {
        return if (firstTeamsTurn) {
            firstTeam
        } else {
            secondTeam
        }
    }

    fun nextTeam(): Team {
        return if (firstTeamsTurn) {
            secondTeam
        } else {
            firstTeam
        }
    }

    fun reset() {
        this.firstTeamsTurn = false
        firstTeam.score = 0
        secondTeam.score = 0
        firstTeam.skips = gameSettings.skipsPerTeam
        secondTeam.skips = gameSettings.skipsPerTeam
        wordsToPlayWith = if (customWordsOnly) {
            ArrayList(this.words.filter { !it.generated })
        } else {
            ArrayList(this.words)
        }
        resetLastRoundStats()
    }

    private fun resetLastRoundStats() {
        correctWordsLastRound = ArrayList()
        wrongWordsLastRound = ArrayList()
    }

    fun randomWord(): Word {
        // An empty pool yields a placeholder word with id 1 instead of throwing.
        if (wordsToPlayWith.size == 0) {
            return Word(1, "Keine Wörter mehr vorhanden")
        }
        val randomIndex = Random().nextInt(wordsToPlayWith.size)
        val randomWord = wordsToPlayWith[randomIndex]
        // Removing the drawn word keeps it from coming up again before the next reset.
        wordsToPlayWith.remove(randomWord)
        return randomWord
    }

    fun gameIsFinished(): Boolean {
        // The score is only checked while firstTeamsTurn is false; since the second team starts,
        // that is when both teams have taken equally many turns.
        if (firstTeamsTurn) {
            return false
        }
        return firstTeam.score >= gameSettings.winningScore || secondTeam.score >= gameSettings.winningScore
    }

}
