/*
 * Shows a fixed game explanation screen inflated from a layout, whose back button asks the hosting
 * activity to go back just as the system back key would.
 */
package com.ralrenia.guesswords.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralrenia.R
import com.google.android.material.button.MaterialButton

class GameExplanationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_explanation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton: MaterialButton = view.findViewById(R.id.game_explanation_back_button)
        backButton.setOnClickListener {
            // Does nothing while the fragment is detached, because activity is then null.
            activity?.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameExplanationFragment {
            return GameExplanationFragment()
        }
    }

}
