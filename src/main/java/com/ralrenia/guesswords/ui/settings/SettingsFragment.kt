/*
 * Edits the game settings and an ad preference on one screen. newInstance hands in the current
 * GameModel's settings, onViewCreated copies them into pickers, switches and text fields, and
 * onDestroy reads those widgets back into a new GameSettings for MainActivity. The ad flag is kept
 * apart in shared preferences, written by updateDisableAds and read by loadDisableAds. The
 * fragment has to be built through newInstance, since gameSettings is set only there and read in
 * onViewCreated, and onDestroy relies on the widgets bound in onViewCreated.
 */
package com.ralrenia.guesswords.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ralrenia.R
import com.ralrenia.guesswords.activity.MainActivity
import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.viewmodel.WordViewModel
import com.ralrenia.guesswords.viewmodel.WordViewModelFactory
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

class SettingsFragment : Fragment() {

    /**
     * Assigned only in newInstance; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gameSettings: GameSettings
    private lateinit var roundTimeNumberPicker: NumberPicker
    private lateinit var winScoreNumberPicker: NumberPicker
    private lateinit var skipsPerTeamNumberPicker: NumberPicker
    private lateinit var pantomimeSwitch: Switch
    private lateinit var drawSwitch: Switch
    private lateinit var explainSwitch: Switch
    private lateinit var disableAdsCheckbox: MaterialCheckBox
    private lateinit var team1Name: EditText
    private lateinit var team2Name: EditText
    private lateinit var backButton: MaterialButton

    private val wordViewModel: WordViewModel by viewModels {
        WordViewModelFactory((requireActivity().application))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        disableAdsCheckbox = view.findViewById(R.id.fragment_setting_disable_ads)
        // Read again on each view creation, so the box shows the value last saved from onDestroy.
        disableAdsCheckbox.isChecked = loadDisableAds(context)

        roundTimeNumberPicker = view.findViewById(R.id.roundTimeNumberPicker)
        roundTimeNumberPicker.minValue = 0
        // The picker value is an index into the display strings, not the strings themselves: with
        // five strings the range is 0 to 4, and gameSettings.roundTime is used directly as that
        // index.
        roundTimeNumberPicker.maxValue = GameSettings.roundTimeDisplayValues().size - 1
        // Set after maxValue so the array length matches the range of maxValue minus minValue plus
        // one that NumberPicker expects.
        roundTimeNumberPicker.displayedValues = GameSettings.roundTimeDisplayValues()
        roundTimeNumberPicker.value = gameSettings.roundTime

        winScoreNumberPicker = view.findViewById(R.id.winScoreNumberPicker)
        // These bounds keep the winning score between 1 and 100, as those at 117 keep skips
        // between 0 and 20.
        winScoreNumberPicker.minValue = 1
        winScoreNumberPicker.maxValue = 100
        winScoreNumberPicker.value = gameSettings.winningScore

        drawSwitch = view.findViewById(R.id.drawSwitch)
        drawSwitch.isChecked = gameSettings.draw

        pantomimeSwitch = view.findViewById(R.id.pantomimeSwitch)
        pantomimeSwitch.isChecked = gameSettings.pantomime

        explainSwitch = view.findViewById(R.id.explainSwitch)
        explainSwitch.isChecked = gameSettings.explain

        skipsPerTeamNumberPicker = view.findViewById(R.id.skipsPerTeamNumberPicker)
        skipsPerTeamNumberPicker.minValue = 0
        skipsPerTeamNumberPicker.maxValue = 20
        skipsPerTeamNumberPicker.value = gameSettings.skipsPerTeam

        team1Name = view.findViewById(R.id.setting_team1_name_edit_text)
        team2Name = view.findViewById(R.id.setting_team2_name_edit_text)

        // EDITABLE buffers let the user change the names in place.
        team1Name.setText(gameSettings.team1Name, TextView.BufferType.EDITABLE)
        team2Name.setText(gameSettings.team2Name, TextView.BufferType.EDITABLE)

        backButton = view.findViewById(R.id.settings_back_button)
        backButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Hands the chosen settings back to the activity and stores the ad preference
    override fun onDestroy() {
        // Builds the settings fresh from the widgets, so whatever was picked or typed, empty names
        // included, is handed over when the fragment goes away. The cast that follows requires the
        // host to be MainActivity and throws for any other or absent activity.
        val newGameSettings = GameSettings(
            roundTime = roundTimeNumberPicker.value,
            winningScore = winScoreNumberPicker.value,
            skipsPerTeam = skipsPerTeamNumberPicker.value,
            pantomime = pantomimeSwitch.isChecked,
            explain = explainSwitch.isChecked,
            draw = drawSwitch.isChecked,
            team1Name = team1Name.text.toString(),
            team2Name = team2Name.text.toString()
        )
        (activity as MainActivity).updateGameSettings(newGameSettings)
        // Saved after the settings are handed over; skipped silently when no context is left.
        updateDisableAds(disableAdsCheckbox.isChecked)
        super.onDestroy()
    }

    fun updateDisableAds(disableAds: Boolean) {
        context?.let {
            val sharedPreference = it.getSharedPreferences(
                Constants.AD_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit {
                // The key matches the preference file name; true is stored as 1 and false as 0,
                // and edit applies the change without blocking.
                putInt(Constants.AD_SHARED_PREFERENCE, if (disableAds) 1 else 0)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(gameModel: GameModel): SettingsFragment {
            val fragment = SettingsFragment()
            // Stores the GameModel's own settings object, which onViewCreated later reads to fill
            // the widgets.
            fragment.gameSettings = gameModel.gameSettings
            return fragment
        }

        fun loadDisableAds(context: Context?): Boolean {
            // With no context the answer is false, the same as when nothing has been saved.
            context ?: return false
            val sharedPreferenceInt = context.getSharedPreferences(
                Constants.AD_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            ).getInt(Constants.AD_SHARED_PREFERENCE, 0)
            // A missing key reads as 0, and only an exact 1 counts as disabled, so any other
            // stored number also gives false.
            return sharedPreferenceInt == 1
        }

    }
}
