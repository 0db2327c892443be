/*
 * Drives the custom-word screen through MainActivity under Robolectric, starting from the six
 * generated words that TestApp.startOnStartScreen stores. Words are typed into the edit field and
 * added with the add button, and each step polls the recycler view's rows until the change shows,
 * because rows appear only after the main looper has run. The tests check adding and deleting
 * single words, the confirm dialog before deleting all, and that the "own words only" switch
 * limits the next round to custom words while the generated words stay untouched.
 */
package com.ralrenia.guesswords

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrenia.R
import com.ralrenia.guesswords.TestApp.click
import com.ralrenia.guesswords.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CustomWordsTest {

    /**
     * Reads the text of the rows currently laid out as children of the RecyclerView, in display
     * order.
     */
    private fun customWords(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.fragment_custom_words_recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_custom_word).text.toString() }
    }

    private fun openCustomWords(): MainActivity {
        val activity = TestApp.startOnStartScreen()
        click(activity, R.id.custom_words_button)
        // A click listener on the add button marks that the screen has bound its views; a click
        // before that would do nothing.
        TestApp.waitFor("list bound") { activity.findViewById<View>(R.id.fragment_custom_words_add_button).hasOnClickListeners() }
        return activity
    }

    private fun add(activity: MainActivity, word: String) {
        activity.findViewById<EditText>(R.id.fragment_custom_words_edit_text).setText(word)
        click(activity, R.id.fragment_custom_words_add_button)
        // If the word is already listed, the wait returns at once.
        TestApp.waitFor("$word listed") { word in customWords(activity) }
    }

    @Test
    fun wordsAreAddedDeletedAndPlayedAlone() {
        val activity = openCustomWords()
        add(activity, "Giraffe")
        add(activity, "Rakete")
        // After each add, the input field is expected to be empty again.
        assertEquals("", activity.findViewById<EditText>(R.id.fragment_custom_words_edit_text).text.toString())
        assertEquals(listOf("Giraffe", "Rakete"), customWords(activity))

        val list = activity.findViewById<RecyclerView>(R.id.fragment_custom_words_recycler_view)
        // Row 0 is Giraffe, the first word added, so its delete control removes Giraffe.
        list.getChildAt(0).findViewById<View>(R.id.item_custom_word_del).performClick()
        TestApp.waitFor("Giraffe deleted") { customWords(activity) == listOf("Rakete") }
        // Deleting a custom word leaves the count asked with true at the six generated words
        // stored at start.
        assertEquals(6, runBlocking(Dispatchers.IO) { TestApp.dao().getGeneratedWordCount(true) })

        click(activity, R.id.fragment_custom_words_only_local_switch)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_custom_words_local_only_hint).visibility)

        // The game model follows: with "own words only" the round draws only Rakete.
        activity.onBackPressed()
        TestApp.idle()
        click(activity, R.id.start_game_button)
        TestApp.waitForNextRoundButton(activity)
        click(activity, R.id.start_next_round_button)
        assertEquals("Rakete", activity.findViewById<TextView>(R.id.current_word_textview).text.toString())
        click(activity, R.id.check_button)
        // With Rakete the only word in play, one correct answer empties the pool and the word view
        // shows the no-words text.
        assertEquals("Keine Wörter mehr vorhanden", activity.findViewById<TextView>(R.id.current_word_textview).text.toString())
    }

    @Test
    fun deleteAllAsksFirstAndKeepsGeneratedWords() {
        val activity = openCustomWords()
        add(activity, "Giraffe")

        click(activity, R.id.fragment_custom_word_delete_all)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The negative button closes the dialog without deleting, so Giraffe must still be listed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.waitFor("dialog closed") { !dialog.isShowing }
        assertEquals(listOf("Giraffe"), customWords(activity))

        click(activity, R.id.fragment_custom_word_delete_all)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitFor("all custom words deleted") { customWords(activity).isEmpty() }
        // Deleting all custom words must keep the six generated words.
        assertTrue(TestApp.generatedWords().size == 6)
    }
}
