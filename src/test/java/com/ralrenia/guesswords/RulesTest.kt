/*
 * Checks two rules without the UI: which categories randomCategory draws for a given set of
 * enabled switches, and that stored settings which cannot be read load as the defaults.
 */
package com.ralrenia.guesswords

import android.content.Context
import com.ralrenia.guesswords.business.GameSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Only the three category switches vary; every other argument matches the defaults that the
     * second test expects.
     */
    private fun settings(pantomime: Boolean, explain: Boolean, draw: Boolean) =
        GameSettings(2, 15, 3, pantomime, explain, draw, "Blau", "Rot")

    @Test
    fun randomCategoryPicksOnlyEnabledOnesOrAnyWhenNoneIs() {
        // Fifty draws with only pantomime enabled must all be PANTOMIME; a hundred draws over two
        // or three options must hit each of them.
        assertEquals(setOf("PANTOMIME"), List(50) { WordCategory.randomCategory(settings(true, false, false)) }.toSet())
        assertEquals(setOf("DRAW", "EXPLAIN"), List(100) { WordCategory.randomCategory(settings(false, true, true)) }.toSet())
        assertEquals(setOf("DRAW", "EXPLAIN", "PANTOMIME"), List(100) { WordCategory.randomCategory(settings(false, false, false)) }.toSet())
    }

    @Test
    fun unreadableSavedSettingsGiveTheDefaults() {
        val context = RuntimeEnvironment.getApplication()
        // Stores a value under the settings key that does not parse as JSON; commit writes it
        // before load reads it.
        context.getSharedPreferences(GameSettings.sharedPreferencesFileName, Context.MODE_PRIVATE).edit()
            .putString(GameSettings.sharedPreferencesGameSettingsName, "{kaputt").commit()
        assertEquals(settings(true, true, true), GameSettings.load(context))
    }
}
