package com.ralrenia.guesswords

import com.ralrenia.guesswords.TestApp.screen
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndSyncTest {

    @Before
    fun setUp() = TestApp.resetDatabase()

    @Test
    fun firstStartDownloadsWordsAndShowsStartScreen() {
        val server = TestApp.wordServer(listOf("Haus", "Baum", "Katze"))
        val activity = TestApp.start().get()
        TestApp.waitFor("start screen") { activity.screen() is StartScreenFragment }

        assertEquals(listOf("Haus", "Baum", "Katze"), TestApp.generatedWords())
        assertEquals("/auth/signin", server.takeRequest().path)
        val words = server.takeRequest()
        assertEquals("/activityTasks", words.path)
        assertEquals("Bearer t0k3n", words.getHeader("x-access-token"))
        server.shutdown()
    }
}
