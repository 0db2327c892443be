/*
 * Plays whole games through MainActivity over eight stored words, with saved settings for two
 * teams named Blau and Rot, all three categories enabled and three skips per team. A round is
 * played by clicking the check, wrong and skip buttons, then moving the main looper clock 16 s on
 * so that the round timer ends without real waiting. The tests cover the word screen during a
 * round, correcting results on the overview, score and progress bar on the game field, the win and
 * tie screens, and a rebuild from saved instance state.
 */
package com.ralrenia.guesswords

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrenia.R
import com.ralrenia.guesswords.TestApp.click
import com.ralrenia.guesswords.TestApp.screen
import com.ralrenia.guesswords.activity.MainActivity
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.ui.game.GameFieldFragment
import com.ralrenia.guesswords.ui.game.GameOverviewFragment
import com.ralrenia.guesswords.ui.game.GameWordFragment
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * Eight words, more than the six shown in the first test's round, so every word shown can be
     * distinct.
     */
    private val words = List(8) { "Wort$it" }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The settings are saved before the start so that the activity loads them; positional
     * arguments are round time, winning score, skips, the pantomime, explain and draw switches,
     * and the two team names.
     */
    private fun startGame(winningScore: Int = 15): MainActivity {
        GameSettings(2, winningScore, 3, true, true, true, "Blau", "Rot").save(RuntimeEnvironment.getApplication())
        val activity = TestApp.startOnStartScreen(words)
        click(activity, R.id.start_game_button)
        return activity
    }

    /** From the game field: waits for the next-round button, plays a round, lets the timer end. */
    private fun playRound(activity: MainActivity, correct: Int, wrong: Int) {
        TestApp.waitForNextRoundButton(activity)
        click(activity, R.id.start_next_round_button)
        repeat(correct) { click(activity, R.id.check_button) }
        repeat(wrong) { click(activity, R.id.wrong_button) }
        // idleFor advances Robolectric's clock by 16 s and runs whatever falls due, which ends the
        // round timer under these settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
    }

    @Test
    fun roundShowsDistinctWordsWithSkipsAndEndsWithTheTimer() {
        val activity = startGame()
        assertEquals("Blau", text(activity, R.id.team1_name))
        assertEquals("Rot", text(activity, R.id.team2_name))
        assertEquals("0", text(activity, R.id.team2_score))
        assertEquals("15", text(activity, R.id.game_field_win_score_text_view))
        assertEquals("Blau", text(activity, R.id.next_round_team))
        // The category is drawn at random, so the test checks only that it is one of the three
        // enabled ones.
        assertTrue(text(activity, R.id.next_round_category) in listOf("Zeichnen", "Erklären", "Pantomime"))
        TestApp.waitForNextRoundButton(activity)

        click(activity, R.id.start_next_round_button)
        assertTrue(activity.screen() is GameWordFragment)
        assertNotNull(activity.findViewById<ImageView>(R.id.categoryImage).drawable)
        val seen = mutableListOf(text(activity, R.id.current_word_textview))
        // The skip counter starts at the three skips given in the settings.
        assertEquals("3", text(activity, R.id.skip_text))
        // Check, wrong and three skips make five clicks, each showing a new word, so six words are
        // seen in all; after the first skip, with four seen, the counter reads 2.
        for (button in listOf(R.id.check_button, R.id.wrong_button, R.id.skip_button, R.id.skip_button, R.id.skip_button)) {
            click(activity, button)
            seen += text(activity, R.id.current_word_textview)
            if (seen.size == 4) assertEquals("2", text(activity, R.id.skip_text))
        }
        // After the third skip none are left, and the skip controls are gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.skip_container).visibility)
        assertEquals(6, seen.size)
        assertEquals(seen.size, seen.distinct().size)
        assertTrue(words.containsAll(seen))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // When the timer runs out, the round's results appear on the overview.
        assertTrue(activity.screen() is GameOverviewFragment)
    }

    @Test
    fun overviewCorrectionMovesTappedWordToTheOtherList() {
        val activity = startGame()
        playRound(activity, correct = 2, wrong = 1)
        val correctList = activity.findViewById<RecyclerView>(R.id.correct_words_last_round_recycler_view)
        val wrongList = activity.findViewById<RecyclerView>(R.id.wrong_words_last_round_recycler_view)
        // Two checks and one wrong click give two rows in the correct list and one in the wrong
        // list.
        assertEquals(2, correctList.adapter!!.itemCount)
        assertEquals(1, wrongList.adapter!!.itemCount)

        // In correction mode the button is relabelled and the next button is invisible.
        click(activity, R.id.change_correct_button)
        assertEquals("Fertig", text(activity, R.id.change_correct_button))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.next_button_overview).visibility)
        // A tap on a correct row in correction mode moves that word to the wrong list, so the
        // counts go from 2 and 1 to 1 and 2.
        correctList.getChildAt(0).performClick()
        TestApp.idle()
        assertEquals(1, correctList.adapter!!.itemCount)
        assertEquals(2, wrongList.adapter!!.itemCount)

        click(activity, R.id.change_correct_button)
        assertEquals("Korrigieren", text(activity, R.id.change_correct_button))
        // With correction hidden again, a tap on a row moves nothing.
        correctList.getChildAt(0).performClick()
        TestApp.idle()
        assertEquals(1, correctList.adapter!!.itemCount)
        assertEquals(2, wrongList.adapter!!.itemCount)
        click(activity, R.id.next_button_overview)
        assertTrue(activity.screen() is GameFieldFragment)
        // The next-round sequence runs once, so its label slides in from 200 px and not from twice that.
        val label = activity.findViewById<View>(R.id.next_round_label)
        // Keeps the smallest translationX seen across all polls; starting from 0 means only
        // leftward offsets count.
        var leftmost = 0f
        TestApp.waitFor("next round button") {
            leftmost = minOf(leftmost, label.translationX)
            activity.findViewById<View>(R.id.start_next_round_button).visibility == View.VISIBLE
        }
        assertTrue("label started at $leftmost", leftmost >= -200f)
        // Net score 1 - 2 is floored at 0.
        assertEquals("0", text(activity, R.id.team1_score))
    }

    @Test
    fun scoreIsAddedAndTeamAtWinningScoreWinsOnceBothPlayed() {
        // With a winning score of 2, three correct and one wrong give 3 - 1 = 2, so team 1 reaches
        // it in its first round.
        val activity = startGame(winningScore = 2)
        playRound(activity, correct = 3, wrong = 1)
        click(activity, R.id.next_button_overview)
        TestApp.waitFor("score of team 1") { text(activity, R.id.team1_score) == "2" }
        val bar = activity.findViewById<View>(R.id.team1_progress)
        // The bar counts as full only when its height is non-zero and equals its parent's, so a
        // bar not yet laid out, with height 0, cannot pass.
        TestApp.waitFor("full bar") { bar.height > 0 && bar.height == (bar.parent as View).height }

        // The second team's empty round leads straight back to the field, and team 1 has won.
        playRound(activity, correct = 0, wrong = 0)
        TestApp.waitFor("win screen") { activity.screen() is WinFragment }
        // The win screen shows each team as its name followed by its score in brackets.
        assertEquals("Blau (2)", text(activity, R.id.winner_text_view))
        assertEquals("Rot (0)", text(activity, R.id.loser_text_view))

        click(activity, R.id.end_game_button)
        // End game returns to the start screen, and a new game starts team 1 from 0 again.
        assertTrue(activity.screen() is StartScreenFragment)
        click(activity, R.id.start_game_button)
        assertEquals("0", text(activity, R.id.team1_score))
    }

    @Test
    fun equalScoresAtTheEndShowTheTieText() {
        // A winning score of 1 and one correct answer per team put both teams at 1 after their
        // rounds, so neither leads.
        val activity = startGame(winningScore = 1)
        playRound(activity, correct = 1, wrong = 0)
        click(activity, R.id.next_button_overview)
        playRound(activity, correct = 1, wrong = 0)
        click(activity, R.id.next_button_overview)
        TestApp.waitFor("win screen") { activity.screen() is WinFragment }
        assertEquals("Unentschieden! Da hilft nur eine weitere Runde!", text(activity, R.id.winner_text_view))
        // On a tie the loser line is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loser_text_view).visibility)

        // Rebuilt by the system from its saved state, the app starts again from its words.
        val state = Bundle()
        // Takes the activity last built by TestApp.start through pause, stop and destroy as a
        // system teardown would, saving its state into the bundle first.
        TestApp.controller.pause().stop().saveInstanceState(state).destroy()
        // The new activity is set up with that bundle as its saved state.
        val rebuilt = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        TestApp.waitFor("start screen") { rebuilt.screen() is StartScreenFragment }
    }
}
