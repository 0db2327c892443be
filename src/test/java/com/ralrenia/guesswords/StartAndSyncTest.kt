/*
 * Starts the app against a MockWebServer word server and checks which requests WordUpdater sends,
 * in what order, and what ends up in the database. Each test starts from a fresh database
 * instance. An empty database leads to sign-in and then a direct word download. Stored words lead
 * to a count check, and the list is downloaded only when the counts differ. A refused sign-in
 * leaves the app on its loading screen.
 */
package com.ralrenia.guesswords

import com.ralrenia.guesswords.TestApp.screen
import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartAndSyncTest {

    /**
     * Drops the static database instance so that words stored by an earlier test are not seen.
     */
    @Before
    fun setUp() = TestApp.resetDatabase()

    @Test
    fun firstStartDownloadsWordsAndShowsStartScreen() {
        val server = TestApp.wordServer(listOf("Haus", "Baum", "Katze"))
        val activity = TestApp.start().get()
        TestApp.waitFor("start screen") { activity.screen() is StartScreenFragment }

        assertEquals(listOf("Haus", "Baum", "Katze"), TestApp.generatedWords())
        // With nothing stored, the app signs in and then asks for the word list with no count
        // request in between.
        assertEquals("/auth/signin", server.takeRequest().path)
        val words = server.takeRequest()
        assertEquals("/activityTasks", words.path)
        // The list request carries the token from the sign-in answer in the header that the
        // server's dispatcher checks.
        assertEquals("Bearer t0k3n", words.getHeader("x-access-token"))
        server.shutdown()
    }

    @Test
    fun laterStartWithChangedCountRefreshesWordsAndKeepsCustomOnes() {
        // Six generated words with ids 1 to 6, plus one custom word with id 50 and generated set
        // to false.
        TestApp.store(*Array(6) { Word(it + 1, "Alt$it", true) }, Word(50, "Eigenes", false))
        // The server reports a count of 7 against the 6 stored, so the list is downloaded.
        val server = TestApp.wordServer(listOf("Neu1", "Neu2", "Neu3", "Neu4", "Neu5", "Neu6", "Neu7"))
        val activity = TestApp.start().get()
        TestApp.waitFor("start screen") { activity.screen() is StartScreenFragment }
        // The new list replaces the old generated words entirely: Alt0 to Alt5 are gone.
        TestApp.waitFor("new words") { TestApp.generatedWords() == (1..7).map { "Neu$it" } }

        // The custom word is still the only one counted with false.
        assertEquals(1, runBlocking(Dispatchers.IO) { TestApp.dao().getGeneratedWordCount(false) })
        assertEquals(listOf("/auth/signin", "/activityTasks/count", "/activityTasks"), List(3) { server.takeRequest().path })
        server.shutdown()
    }

    @Test
    fun laterStartWithSameCountKeepsStoredWords() {
        val stored = List(6) { "Alt$it" }
        TestApp.store(*stored.mapIndexed { i, w -> Word(i + 1, w, true) }.toTypedArray())
        val server = TestApp.wordServer(List(6) { "Neu$it" })
        val activity = TestApp.start().get()
        TestApp.waitFor("start screen") { activity.screen() is StartScreenFragment }

        assertEquals("/auth/signin", server.takeRequest().path)
        assertEquals("/activityTasks/count", server.takeRequest().path)
        // Equal counts, 6 and 6, stop before the list request, so no third request arrives within
        // a second.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        assertEquals(stored, TestApp.generatedWords())
        server.shutdown()
    }

    @Test
    fun refusedSignInLeavesTheAppOnTheLoadingScreen() {
        val server = MockWebServer()
        // Only one response is queued, a 401, so the sign-in answer carries no token and no list
        // request follows.
        server.enqueue(MockResponse().setResponseCode(401))
        server.start()
        Constants.WORD_SERVER_URL = server.url("/").toString()
        val activity = TestApp.start().get()
        TestApp.waitFor("sign-in tried") { server.requestCount == 1 }
        // Gives any work that follows the failed sign-in time to reach the main looper before the
        // screen is checked.
        Thread.sleep(500)
        TestApp.idle()

        assertTrue(activity.screen() is LoadingFragment)
        assertTrue(TestApp.generatedWords().isEmpty())
        // Back on the loading screen leaves the app.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        server.shutdown()
    }
}
