/*
 * Holds the game options the player picks and stores them as one Gson JSON string in private
 * shared preferences. load falls back to built-in defaults when there is no context, no stored
 * value, or JSON that fails to parse. save writes the current object back asynchronously through
 * apply.
 */
package com.ralrenia.guesswords.business

import android.content.Context
import com.google.gson.Gson

data class GameSettings(var roundTime: Int, var winningScore: Int,
                        var skipsPerTeam: Int, var pantomime: Boolean,
                        var explain: Boolean, var draw: Boolean,
                        var team1Name: String, var team2Name: String) {

    companion object {
        /**
         * Seconds offered for a round; roundTimeDisplayValues formats each in the same order, e.g.
         * 30 becomes "30 Sek.".
         */
        val roundTimeRawValues = arrayOf(5, 10, 15, 30, 60, 90, 120)
        fun roundTimeDisplayValues(): Array<String> {
            val displayValues = ArrayList<String>()
            for (rawValue in roundTimeRawValues) {
                displayValues.add("$rawValue Sek.")
            }
            return displayValues.toTypedArray()
        }

        // Sharedpreferences
        const val sharedPreferencesFileName = "guesswordsSharedPreferencesFile"
        /**
         * Changing this key makes earlier saved settings invisible to load, which then returns
         * defaults.
         */
        const val sharedPreferencesGameSettingsName = "gameSettings_v1"

        fun load(context: Context?): GameSettings {
            if (context == null) {
                return defaultGameSettings()
            }
            val sharedPref = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE)
            val gson = Gson()
            val settingsJson = sharedPref.getString(sharedPreferencesGameSettingsName, "")
            // The empty string is the getString default, so a missing key lands in the else
            // branch.
            return if (settingsJson != null && settingsJson.isNotEmpty()) {
                try {
                    gson.fromJson(settingsJson, GameSettings::class.java)
                } catch (e: Exception) {
                    defaultGameSettings()
                }
            } else {
                defaultGameSettings()
            }
        }

        private fun defaultGameSettings(): GameSettings {
            return GameSettings(roundTime = 2,
                        winningScore = 15,
                        skipsPerTeam = 3,
                        pantomime = true,
                        explain = true,
                        draw = true,
                        team1Name = "Blau",
                        team2Name = "Rot")
        }

    }

    fun save(context: Context?) {
        context?.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE)?.let { sharedPref ->
            with(sharedPref.edit()) {
                // The whole object is serialized, so every field, both team names included, is
                // stored together under one key.
                val json = Gson().toJson(this@GameSettings)
                putString(sharedPreferencesGameSettingsName, json)
                apply()
            }
        }
    }
}
