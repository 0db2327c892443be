/*
 * Runs one timed guessing round. Each tap on the check or wrong button records the shown word in
 * the game model's lists for the last round and draws a new random word, while a skip spends one
 * of the current team's skips. A countdown timer, sized from the round-time setting, drains a
 * progress bar and at the end replaces this fragment with either the field screen or the overview
 * screen. The game model must be set through newInstance before the view is created, since
 * onViewCreated reads it at once. Check and wrong taps also float a short "+1" or "-1" label that
 * fades out and then removes itself.
 */
package com.ralrenia.guesswords.ui.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.ralrenia.R
import com.ralrenia.guesswords.FragmentKeys
import com.ralrenia.guesswords.WordCategory
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.database.entity.Word
import com.google.android.material.textview.MaterialTextView

class GameWordFragment : Fragment() {

    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var wordTextView: MaterialTextView
    private lateinit var skipButton: ImageButton
    private lateinit var skipContainer: LinearLayout
    private lateinit var skipText: MaterialTextView

    /**
     * Filled in onViewCreated from the platform's long animation time; showAnimation triples it
     * for the floating labels.
     */
    private var longAnimationDuration = 0
    private var checkColor = 0
    private var wrongColor = 0

    private lateinit var gameModel: GameModel
    /**
     * Set by updateWord, which onViewCreated calls before wiring any button, so every click
     * handler has a word to record.
     */
    private lateinit var currentWord: Word

    private lateinit var timer: CountDownTimer

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment GameWordFragment.
         */
        @JvmStatic
        fun newInstance(fragmentGameModel: GameModel): GameWordFragment {
            val fragment = GameWordFragment()
            // The model is stored directly on the instance, and onViewCreated reads it without a
            // check, so this call must come before the fragment is shown.
            fragment.gameModel = fragmentGameModel
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_word, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        longAnimationDuration = resources.getInteger(android.R.integer.config_longAnimTime)
        checkColor = resources.getColor(R.color.correctGreen)
        wrongColor = resources.getColor(R.color.wrongRed)

        view.findViewById<ImageView>(R.id.categoryImage)
                .setImageResource(WordCategory.categoryResourceImageId(gameModel.category))

        wordTextView = view.findViewById(R.id.current_word_textview)
        constraintLayout = view.findViewById(R.id.game_word_constraint_layout)
        updateWord()

        view.findViewById<ImageButton>(R.id.check_button).setOnClickListener {
            showCheckAnimation()
            // The word is added to the list before updateWord replaces currentWord; the other
            // order would record the next word instead.
            gameModel.correctWordsLastRound.add(currentWord)
            updateWord()
        }

        view.findViewById<ImageButton>(R.id.wrong_button).setOnClickListener {
            showWrongAnimation()
            gameModel.wrongWordsLastRound.add(currentWord)
            updateWord()
        }

        skipButton = view.findViewById(R.id.skip_button)
        skipButton.setOnClickListener {
            // A skip lowers the team's count without recording the word in either list;
            // updateSkipButton then hides the skip controls once the count reaches zero, which
            // stops further skips.
            gameModel.currentTeam().let { team ->
                team.skips--
            }
            updateSkipButton()
            updateWord()
        }

        skipText = view.findViewById(R.id.skip_text)
        skipContainer = view.findViewById(R.id.skip_container)
        updateSkipButton()

        val progressBar = view.findViewById<ProgressBar>(R.id.timer_progress_bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            progressBar.min = 0
        }
        // roundTime indexes roundTimeRawValues, and the value is multiplied by 1000 to give
        // milliseconds; a raw value of 60 gives a maximum of 60000, which is also the timer length
        // below.
        progressBar.max = GameSettings.roundTimeRawValues[gameModel.gameSettings.roundTime] * 1000
        progressBar.progress = 0
        // Ticks every 10 ms, and each tick sets the progress to the milliseconds remaining, so the
        // bar empties as time runs out.
        timer = object : CountDownTimer(progressBar.max.toLong(), 10) {

            override fun onTick(millisUntilFinished: Long) {
                progressBar.progress = millisUntilFinished.toInt()
            }

            override fun onFinish() {
                // If no word was marked either way, the round goes back to the field screen;
                // otherwise the overview shows the results. Both screens are added under the
                // GAME_OVERVIEW tag.
                val nextFragment : Fragment = if (gameModel.correctWordsLastRound.isEmpty() && gameModel.wrongWordsLastRound.isEmpty()) {
                    GameFieldFragment.newInstance(gameModel)
                } else {
                    GameOverviewFragment.newInstance(gameModel)
                }
                activity!!.supportFragmentManager.beginTransaction()
                        .replace(R.id.container, nextFragment
                        , FragmentKeys.GAME_OVERVIEW).commit()
            }
        }.start()


    }

    private fun showCheckAnimation() {
        val animView = createBasicAnimView(R.id.check_button).apply {
            text = "+1"
            setTextColor(checkColor)
        }

        constraintLayout.addView(animView)
        showAnimation(animView)
    }

    private fun showWrongAnimation() {
        val animView = createBasicAnimView(R.id.wrong_button).apply {
            text = "-1"
            setTextColor(wrongColor)
        }

        constraintLayout.addView(animView)
        showAnimation(animView)
    }


    /**
     * Floats the label up 100 px while it fades to transparent over three long animation
     * durations, then removes it from the layout so repeated taps do not leave views behind.
     */
    private fun showAnimation(animView: View) {
        animView
                .animate()
                .alpha(0f)
                .translationY(-100f)
                .setDuration(longAnimationDuration * 3L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        constraintLayout.removeView(animView)
                    }
                })
    }

    /**
     * Builds a 32sp text view placed directly above the given button and centred over it, by
     * pinning its start and end to the button's edges.
     */
    private fun createBasicAnimView(baseViewId: Int) = TextView(context).apply {
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .also {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                    it.bottomToTop = baseViewId
                    it.startToStart = baseViewId
                    it.endToEnd = baseViewId
                }

        layoutParams = params
    }

    private fun updateWord() {
        currentWord = gameModel.randomWord()
        wordTextView.text = currentWord.word
    }

    private fun updateSkipButton() {
        // At zero the skip container is only hidden, and the count text keeps its last value.
        if (gameModel.currentTeam().skips == 0) {
            skipContainer.visibility = View.GONE
        } else {
            skipText.text = gameModel.currentTeam().skips.toString()
        }
    }

    /**
     * The timer is cancelled in each teardown callback, so onFinish cannot start a fragment
     * transaction after the view or the activity is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        timer.cancel()
        super.onDestroyView()
    }

    override fun onDetach() {
        timer.cancel()
        super.onDetach()
    }
}
