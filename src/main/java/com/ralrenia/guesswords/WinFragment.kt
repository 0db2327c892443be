/*
 * Shows the end-of-game result screen. Once its view exists, it fills the winner and loser labels
 * from the two teams' scores in the shared GameModel and starts an endlessly pulsing crown
 * animation. Unless ads are disabled in settings, it also loads an interstitial ad. The end-game
 * button shows that ad when it is ready, and closing the ad returns to the start screen; otherwise
 * the button returns at once. Returning resets the model and hands the same instance to a new
 * start screen fragment.
 */
package com.ralrenia.guesswords

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.ralrenia.R
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.ui.settings.SettingsFragment
import com.ralrenia.guesswords.ui.startscreen.StartScreenFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [WinFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WinFragment(private val gameModel: GameModel) : Fragment() {

    private lateinit var winnerTeam: MaterialTextView
    private lateinit var winnerTitle: MaterialTextView
    private lateinit var loserTeam: MaterialTextView
    private lateinit var loserTitle: MaterialTextView
    private var container: ConstraintLayout? = null
    private lateinit var crownImage: ImageView

    companion object {
        @JvmStatic
        fun newInstance(fragmentGameModel: GameModel) =
            WinFragment(fragmentGameModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_win, container, false)
    }

    /**
     * Views are looked up here, not in onCreateView, so the lateinit fields can only be used from
     * this point on, and animateCrown must not run before it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        crownImage = view.findViewById(R.id.win_crown)
        winnerTeam = view.findViewById(R.id.winner_text_view)
        winnerTitle = view.findViewById(R.id.win_winner_title_text_view)
        loserTeam = view.findViewById(R.id.loser_text_view)
        loserTitle = view.findViewById(R.id.win_loser_title_text_view)
        container = view.findViewById(R.id.win_fragment_container)

        // The ad stays null when ads are disabled, and the button handler relies on that to go
        // straight back.
        var ad: InterstitialAd? = null
        if (!SettingsFragment.loadDisableAds(context)) {
            ad = InterstitialAd(requireActivity()).apply{
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                // Closing the ad is the only way from the ad to the start screen, so the reset
                // happens after the ad has been seen, not before.
                adListener = object : AdListener() {
                    override fun onAdClosed() {
                        backToStart()
                    }
                }
            }
            val adRequest = AdRequest.Builder().build()
            // Loading is asynchronous, so the ad may still not be ready when the button is
            // pressed.
            ad.loadAd(adRequest)
        }

        val firstTeamScore = gameModel.firstTeam.score
        val secondTeamScore = gameModel.secondTeam.score
        val loserText: String
        val winnerText: String

        // Each label shows a team name with its score in brackets. For example, a 5 to 3 result
        // makes the first team the winner with "name (5)" and the second team the loser with "name
        // (3)".
        if (firstTeamScore > secondTeamScore) {
            loserText = gameModel.secondTeam.name + " (" + gameModel.secondTeam.score + ")"
            winnerText = gameModel.firstTeam.name + " (" + gameModel.firstTeam.score + ")"
        } else if (firstTeamScore < secondTeamScore) {
            loserText = gameModel.firstTeam.name + " (" + gameModel.firstTeam.score + ")"
            winnerText = gameModel.secondTeam.name + " (" + gameModel.secondTeam.score + ")"
        } else {
            // On equal scores both titles and the loser label are hidden, and the draw message is
            // centred in the winner label. loserText is still assigned, so both vals are set on
            // every branch.
            winnerTitle.visibility = View.INVISIBLE
            loserTitle.visibility = View.INVISIBLE
            loserTeam.visibility = View.INVISIBLE
            winnerTeam.gravity = Gravity.CENTER
            winnerText = "Unentschieden! Da hilft nur eine weitere Runde!"
            loserText = ""
        }

        winnerTeam.text = winnerText
        loserTeam.text = loserText


        val reset = view.findViewById<MaterialButton>(R.id.end_game_button)

        reset.setOnClickListener{
            // The null-safe check covers both a disabled ad (null) and an ad that is still
            // loading; in either case the handler goes back immediately.
            if (ad?.isLoaded == true) {
                ad.show()
            } else {
                backToStart()
            }
        }
        animateCrown()
    }

    /**
     * Resets the game before building the start screen with the same model, then replaces whatever
     * is in the activity's container view. If the fragment has no activity, the safe-call chain
     * does nothing.
     */
    private fun backToStart(){
        gameModel.reset()
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.container, StartScreenFragment.newInstance(gameModel))
            ?.commit()
    }

    /**
     * Grows the crown to 1.5 times its size over 2 seconds, then shrinks it back to normal size
     * over another 2 seconds. The function calls itself again when the shrink ends, which gives an
     * endless 4-second pulse.
     */
    fun animateCrown(){
        crownImage.animate().scaleY(1.5F).scaleX(1.5F).setDuration(2000).setListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                crownImage.animate().scaleX(1F).scaleY(1F).setDuration(2000).setListener(
                    object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            // This repeat runs from an animator callback rather than a direct
                            // nested call, so the loop does not deepen the call stack.
                            animateCrown()
                        }
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    }
                ).start()
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        }).start()
    }
}
