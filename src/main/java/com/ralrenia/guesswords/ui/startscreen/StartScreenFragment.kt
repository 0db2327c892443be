/*
 * Shows the start menu: it inflates the layout, shows or hides an ad banner based on the saved
 * setting, and wires four buttons to openFragment. openFragment replaces the activity's container
 * with the chosen screen and adds the change to the back stack. Every screen except the
 * explanation receives the same GameModel that was passed in through newInstance. When the game
 * starts, the crown image is also carried over to the game screen as a shared element.
 */
package com.ralrenia.guesswords.ui.startscreen

import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ralrenia.R
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.ui.customwords.CustomWordsFragment
import com.ralrenia.guesswords.ui.game.GameFieldFragment
import com.ralrenia.guesswords.ui.settings.GameExplanationFragment
import com.ralrenia.guesswords.ui.settings.SettingsFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton

class StartScreenFragment : Fragment() {

    /**
     * Set only by newInstance. It must be assigned before any button is clicked, because the click
     * handlers and openFragment read it.
     */
    private lateinit var gameModel: GameModel

    /**
     * Kept after onViewCreated so openFragment can pair it as the shared element when the game
     * starts.
     */
    private lateinit var crownImage: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        crownImage = view.findViewById(R.id.start_screen_crown_image_view)

        val adView: AdView = view.findViewById(R.id.fragment_start_screen_ad_banner)
        // When loadDisableAds returns false, a new request fills the banner. Otherwise GONE
        // removes the banner from the layout, so it leaves no blank space.
        if (!SettingsFragment.loadDisableAds(context)) {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } else {
            adView.visibility = View.GONE
        }

        val startGameButton: MaterialButton = view.findViewById(R.id.start_game_button)
        startGameButton.setOnClickListener {
            // The model is reset before the game screen is built, so the new GameFieldFragment
            // starts from the reset model and not from the last game's state.
            gameModel.reset()
            openFragment(it.id)
        }

        val settingsButton: MaterialButton = view.findViewById(R.id.settings_button)
        settingsButton.setOnClickListener { openFragment(it.id) }

        val explanationButton: MaterialButton = view.findViewById(R.id.explanation_button)
        explanationButton.setOnClickListener { openFragment(it.id) }

        val customWordsButton: MaterialButton = view.findViewById(R.id.custom_words_button)
        customWordsButton.setOnClickListener { openFragment(it.id) }
    }

    /**
     * Picks the target screen from the clicked view's id. If the activity is gone, the transaction
     * is null. If building the fragment throws, the exception is printed and newFragment stays
     * null. In either case nothing is committed.
     */
    private fun openFragment(viewId: Int) {
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
        var newFragment: Fragment? = null
        try {
            newFragment = when (viewId) {
                R.id.start_game_button -> {
                    // Maps the crown view to the transition name "crown", so the game screen's
                    // view with that name animates from this position.
                    fragmentTransaction?.addSharedElement(crownImage, "crown")
                    GameFieldFragment.newInstance(gameModel).apply {
                        sharedElementEnterTransition = TransitionSet().apply {
                            // ORDERING_TOGETHER runs the bounds, transform and image-matrix
                            // changes at once, so the crown moves, scales and reshapes in a single
                            // animation.
                            ordering = TransitionSet.ORDERING_TOGETHER
                            addTransition(ChangeBounds())
                                .addTransition(ChangeTransform())
                                .addTransition(ChangeImageTransform())
                        }
                    }
                }

                R.id.settings_button ->
                    SettingsFragment.newInstance(gameModel)

                R.id.explanation_button ->
                    GameExplanationFragment.newInstance()

                R.id.custom_words_button ->
                    CustomWordsFragment.newInstance(gameModel)

                else -> newInstance(gameModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (newFragment != null && fragmentTransaction != null) {
            // The view id as text names the back-stack entry, and pressing back pops this entry to
            // return to the start screen.
            fragmentTransaction.replace(R.id.container, newFragment).addToBackStack(viewId.toString())
                .commit()
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment StartScreenFragment.
         */
        @JvmStatic
        fun newInstance(fragmentGameModel: GameModel) = StartScreenFragment().apply {
            this.gameModel = fragmentGameModel
        }
    }
}
