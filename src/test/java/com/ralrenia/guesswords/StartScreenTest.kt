/*
 * Covers the start screen's navigation and the effects of the settings screen, with each start
 * going through TestApp.startOnStartScreen, six stored words and no reachable word server. Buttons
 * are matched to the fragment they put into the container, and back must return to the start
 * screen each time. Settings are changed directly on their views, then read back through
 * GameSettings.load, the start screen's ad banner, the game field and a second started activity.
 */
package com.ralrenia.guesswords

import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.ralrenia.R
import com.ralrenia.guesswords.TestApp.click
import com.ralrenia.guesswords.TestApp.screen
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.ui.customwords.CustomWordsFragment
import com.ralrenia.guesswords.ui.game.GameFieldFragment
import com.ralrenia.guesswords.ui.settings.GameExplanationFragment
import com.ralrenia.guesswords.ui.settings.SettingsFragment
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    @Test
    fun buttonsOpenTheirScreensAndBackReturnsToStart() {
        val activity = TestApp.startOnStartScreen()
        // Each button is paired with the fragment class it must show in the container.
        val targets = mapOf(
            R.id.settings_button to SettingsFragment::class.java,
            R.id.explanation_button to GameExplanationFragment::class.java,
            R.id.custom_words_button to CustomWordsFragment::class.java,
            R.id.start_game_button to GameFieldFragment::class.java)
        // After each screen, back followed by idle lets the fragment pop finish before the start
        // screen is checked.
        for ((button, screen) in targets) {
            click(activity, button)
            assertEquals(screen, activity.screen()!!.javaClass)
            activity.onBackPressed()
            TestApp.idle()
            assertTrue(activity.screen() is StartScreenFragment)
        }
        // The explanation screen's own back button must also lead to the start screen.
        click(activity, R.id.explanation_button)
        click(activity, R.id.game_explanation_back_button)
        assertTrue(activity.screen() is StartScreenFragment)
    }

    @Test
    fun bannerIsHiddenOnlyWhenAdsAreDisabled() {
        var activity = TestApp.startOnStartScreen()
        // The ad banner is visible by default.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_start_screen_ad_banner).visibility)

        click(activity, R.id.settings_button)
        // Checking the disable-ads box and leaving the settings hides the banner at once.
        activity.findViewById<MaterialCheckBox>(R.id.fragment_setting_disable_ads).isChecked = true
        click(activity, R.id.settings_back_button)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_start_screen_ad_banner).visibility)

        // A fresh activity keeps the banner hidden, so the choice was saved; the resetDatabase
        // call inside startOnStartScreen only drops the database instance and does not touch it.
        activity = TestApp.startOnStartScreen()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_start_screen_ad_banner).visibility)
    }

    @Test
    fun settingsAreSavedOnLeavingAndLoadedAtNextStart() {
        var activity = TestApp.startOnStartScreen()
        click(activity, R.id.settings_button)
        // Each control is set directly on its view, to values that differ from the defaults 2, 15
        // and 3 and from the all-true switches, so a lost save would show.
        activity.findViewById<NumberPicker>(R.id.roundTimeNumberPicker).value = 4
        activity.findViewById<NumberPicker>(R.id.winScoreNumberPicker).value = 30
        activity.findViewById<NumberPicker>(R.id.skipsPerTeamNumberPicker).value = 5
        activity.findViewById<Switch>(R.id.drawSwitch).isChecked = false
        activity.findViewById<EditText>(R.id.setting_team1_name_edit_text).setText("Adler")
        activity.findViewById<EditText>(R.id.setting_team2_name_edit_text).setText("Bären")
        // Leaving the settings with back is the step that saves them.
        activity.onBackPressed()
        TestApp.idle()

        // Expected order: round time, winning score, skips, pantomime, explain, draw, then the two
        // team names.
        assertEquals(GameSettings(4, 30, 5, true, true, false, "Adler", "Bären"), GameSettings.load(activity))
        // The new settings reach the game without a restart.
        click(activity, R.id.start_game_button)
        assertEquals("Adler", activity.findViewById<MaterialTextView>(R.id.team1_name).text.toString())
        assertEquals("30", activity.findViewById<MaterialTextView>(R.id.game_field_win_score_text_view).text.toString())

        // A second start must load the saved values back into the settings controls.
        activity = TestApp.startOnStartScreen()
        click(activity, R.id.settings_button)
        assertEquals(4, activity.findViewById<NumberPicker>(R.id.roundTimeNumberPicker).value)
        assertEquals(5, activity.findViewById<NumberPicker>(R.id.skipsPerTeamNumberPicker).value)
        assertFalse(activity.findViewById<Switch>(R.id.drawSwitch).isChecked)
        assertEquals("Bären", activity.findViewById<EditText>(R.id.setting_team2_name_edit_text).text.toString())
    }
}
