package com.ralrenia.guesswords

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.ralrenia.R
import com.ralrenia.guesswords.activity.MainActivity
import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.database.LocalDatabase
import com.ralrenia.guesswords.database.dao.WordDao
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Test helpers: a word server on this machine, the app's database and a started MainActivity.
 */
object TestApp {

    /** Serves auth/signin, activityTasks and activityTasks/count as the app's client expects. */
    fun wordServer(words: List<String>): MockWebServer {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/auth/signin" -> MockResponse().setBody("""{"token":"t0k3n"}""")
                request.getHeader("x-access-token") != "Bearer t0k3n" -> MockResponse().setResponseCode(401)
                request.path == "/activityTasks/count" -> MockResponse().setBody("""{"count":${words.size}}""")
                request.path == "/activityTasks" -> MockResponse().setBody(words.withIndex().joinToString(",", """{"tasks":[""", "]}") {
                    """{"id":${it.index + 1},"word":"${it.value}","generated":true}"""
                })
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        Constants.WORD_SERVER_URL = server.url("/").toString()
        return server
    }

    /** Drops the database instance that the app keeps in a static, so this test's app opens its own. */
    fun resetDatabase() {
        LocalDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    fun dao(): WordDao = LocalDatabase.getDatabase(RuntimeEnvironment.getApplication(), GlobalScope).wordDao()

    fun store(vararg words: Word) = runBlocking { dao().insert(words.toList()) }

    fun generatedWords(): List<String> = runBlocking(Dispatchers.IO) { dao().loadAll().map { it.word } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, animations included, until the condition holds, for at most ten seconds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    /** The game field shows its next-round button once its animations are done. */
    fun waitForNextRoundButton(activity: MainActivity) = waitFor("next round button") {
        activity.findViewById<View>(R.id.start_next_round_button)?.visibility == View.VISIBLE
    }

    /** The controller of the activity that start() built last. */
    lateinit var controller: ActivityController<MainActivity>

    /**
     * Frames run only as the clock is moved on, so the win screen's endless crown animation
     * does not keep the main looper busy.
     */
    fun start(): ActivityController<MainActivity> {
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller
    }

    /**
     * Starts the app with these generated words stored (more than five, so no new list is asked
     * for) and no word server answering, and waits for the start screen.
     */
    fun startOnStartScreen(words: List<String> = List(6) { "Wort$it" }): MainActivity {
        resetDatabase()
        store(*words.mapIndexed { i, w -> Word(i + 1, w, true) }.toTypedArray())
        Constants.WORD_SERVER_URL = "http://localhost:1/"
        val activity = start().get()
        waitFor("start screen") { activity.screen() is StartScreenFragment }
        return activity
    }

    /** Clicks and lets a few frames pass, so transactions and layouts complete. */
    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)
}
