/*
 * Shows a loading screen, fills the local word store through WordUpdater, then waits for the first
 * word list and opens the start screen with a GameModel built from it. The gameModel field is
 * state shared by three methods: navigateToStartScreen creates it, updateGameSettings rebuilds it
 * with new settings but the same words, and onBackPressed reuses it for a fresh start screen.
 * updateGameSettings therefore needs a start screen to have been shown first. Each model reads the
 * local-only flag from shared preferences when it is built.
 */
package com.ralrenia.guesswords.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralrenia.R
import com.ralrenia.guesswords.LoadingFragment
import com.ralrenia.guesswords.api.WordUpdater
import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import com.ralrenia.guesswords.viewmodel.WordViewModel
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Set only when a non-empty word list arrives; because it is lateinit, reading it earlier
     * throws.
     */
    private lateinit var gameModel: GameModel
    private lateinit var gameSettings: GameSettings
    private lateinit var wordViewModel: WordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The game model is not kept across recreation, so the fragment manager restores no
        // fragment that needs it: every creation starts again from the loading screen.
        super.onCreate(null)
        setContentView(R.layout.main_activity)

        MobileAds.initialize(this) {}
        val testDeviceIds: MutableList<String> = ArrayList()
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB")
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build())
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Loaded before any model is built, since navigateToStartScreen passes these settings into
        // the GameModel.
        gameSettings = GameSettings.load(this)

        // commitNow shows the loading screen at once, before the coroutine below starts its
        // database work.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, LoadingFragment.newInstance())
            .commitNow()

        wordViewModel = WordViewModel(application)

        lifecycleScope.launch {
            val generatedTasksCount = wordViewModel.getGeneratedCount()
            // with at most 5 generated words stored, generate a new list; otherwise refresh the local database
            if (generatedTasksCount <= 5) {
                val words = WordUpdater.generateWordList()
                wordViewModel.update(words)
            } else {
                WordUpdater.updateLocalWordDatabase(generatedTasksCount, wordViewModel, lifecycleScope)
            }
            // Only the first emission is used: it builds the start screen and then detaches every
            // observer, so later database changes do not replace the screen.
            wordViewModel.allWords.observe(this@MainActivity, Observer<List<Word>> { wordList ->
                navigateToStartScreen(ArrayList(wordList))
                wordViewModel.allWords.removeObservers(this@MainActivity)
            })
        }
    }

    fun navigateToStartScreen(words: ArrayList<Word>) {
        // With no words, no model is built and the loading screen stays.
        if (words.isEmpty()) return
        val sharedPreferences = getSharedPreferences(GameSettings.sharedPreferencesFileName, MODE_PRIVATE)
        val playLocalOnly = sharedPreferences.getBoolean(Constants.PLAY_LOCAL_WORDS_ONLY, false)
        gameModel = GameModel(gameSettings, words, playLocalOnly)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, StartScreenFragment.newInstance(gameModel))
            .commitNow()
    }

    fun updateGameSettings(newGameSettings: GameSettings) {
        val sharedPreferences = getSharedPreferences(GameSettings.sharedPreferencesFileName, MODE_PRIVATE)
        val playLocalOnly = sharedPreferences.getBoolean(Constants.PLAY_LOCAL_WORDS_ONLY, false)
        // Keeps the words already loaded and swaps only the settings; the new settings are saved
        // afterwards.
        gameModel = GameModel(newGameSettings, gameModel.words, playLocalOnly)
        newGameSettings.save(this)
    }

    /**
     * Any back press after loading ends on a new start screen; before that there is no gameModel.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!::gameModel.isInitialized) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, StartScreenFragment.newInstance(gameModel))
            .commitNow()
    }
}
