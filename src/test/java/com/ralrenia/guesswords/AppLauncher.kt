package com.ralrenia.guesswords

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralrenia.guesswords.TestApp.screen
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as its host would: MainActivity under Robolectric, against the word server at
 * Constants.WORD_SERVER_URL. Waits for the start screen (at most 30 s) and prints the screen it
 * reached with the texts it shows. The default test run leaves it out; the README runs it.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val activity = TestApp.start().get()
        val end = System.currentTimeMillis() + 30_000
        while (activity.screen() !is StartScreenFragment && System.currentTimeMillis() < end) {
            TestApp.idle()
            Thread.sleep(50)
        }
        println("Screen: " + activity.screen()?.javaClass?.simpleName)
        println("Words stored: " + TestApp.generatedWords().size)
        activity.screen()?.view?.let { printTexts(it) }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown) println("  [" + view.javaClass.simpleName + "] " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
