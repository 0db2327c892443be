/*
 * Shows the scoreboard between rounds and drives a chain of animations from the round just played
 * to either the next round or the win screen. onViewCreated works out the net points of that round
 * and starts animateAddScore. That moves the points badge toward the current team's column, adds
 * the points to the team's score, and calls adjustProgress with animation. When the bar finishes
 * growing, checkWin either opens WinFragment with shared-element transitions or runs
 * animateNextRound, which ends by showing the start button. The button switches teams in gameModel
 * and opens GameWordFragment, so gameModel must be set, as newInstance does, before the view is
 * created.
 */
package com.ralrenia.guesswords.ui.game

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.ChangeTransform
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.ralrenia.R
import com.ralrenia.guesswords.WinFragment
import com.ralrenia.guesswords.WordCategory
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.business.Team
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameFieldFragment : Fragment() {

    companion object {
        /**
         * Hands the model over by assigning the field directly, so a fragment built any other way
         * reaches onViewCreated with gameModel uninitialised.
         */
        @JvmStatic
        fun newInstance(fragmentGameModel: GameModel) =
                GameFieldFragment().apply {
                    gameModel = fragmentGameModel
                }
    }

    /**
     * Shared with the next screens: WinFragment and GameWordFragment receive this same instance,
     * and this fragment changes its scores, category and current team.
     */
    lateinit var gameModel: GameModel

    /**
     * Chooses which end layout the points badge animates toward; captured before anything changes
     * the current team.
     */
    var firstTeamIsCurrentTeam = false

    lateinit var team1Score: MaterialTextView
    lateinit var team2Score: MaterialTextView
    private lateinit var team1Name: MaterialTextView
    private lateinit var team2Name: MaterialTextView
    
    lateinit var team1Progress: MaterialButton
    lateinit var team2Progress: MaterialButton
    
    private lateinit var winScore: MaterialTextView
    lateinit var winCrownImageView: ImageView
    
    lateinit var nextRoundTeam: MaterialTextView
    private lateinit var nextRoundCategory: MaterialTextView
    private lateinit var nextRoundLabel: MaterialTextView

    lateinit var nextRoundButton: MaterialButton
    lateinit var nextRoundCategoryContainer: LinearLayout
    
    /**
     * Milliseconds for each slide-in step and for the button fade in animateNextRound.
     */
    val nextRoundAnimationLength = 500L
    
    /**
     * Net points of the last round, which may be negative; zero skips the badge animation and the
     * score update completely.
     */
    var addScore = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_game_field, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentTeam = gameModel.currentTeam()

        firstTeamIsCurrentTeam = currentTeam == gameModel.firstTeam

        val wrongWords = gameModel.wrongWordsLastRound.size
        val correctWords = gameModel.correctWordsLastRound.size

        // For example 7 correct and 2 wrong give +5, while 1 correct and 3 wrong give -2, which
        // toString already prints with its minus sign; zero is shown as "+0" in green.
        addScore = correctWords - wrongWords

        val addScoreTextView = view.findViewById<TextView>(R.id.addScoreTextView)
        if (addScore >= 0) {
            addScoreTextView.text = "+$addScore"
            addScoreTextView.setTextColor(resources.getColor(R.color.correctGreen))
        } else {
            addScoreTextView.text = addScore.toString()
            addScoreTextView.setTextColor(resources.getColor(R.color.wrongRed))
        }

        team1Score = view.findViewById(R.id.team1_score)
        team2Score = view.findViewById(R.id.team2_score)
        team1Name = view.findViewById(R.id.team1_name)
        team2Name = view.findViewById(R.id.team2_name)

        team1Progress = view.findViewById(R.id.team1_progress)
        team2Progress = view.findViewById(R.id.team2_progress)
        
        team1Name.text = gameModel.firstTeam.name
        team2Name.text = gameModel.secondTeam.name



        // These are the totals before this round's points; onTransitionEnd updates the current
        // team's text once the badge arrives.
        team1Score.text = gameModel.firstTeam.score.toString()
        team2Score.text = gameModel.secondTeam.score.toString()

        // Posted so the parent LinearLayout has been laid out; before that its height is 0 and
        // every bar would be sized to 0.
        team1Progress.post { adjustProgress(team1Progress, gameModel.firstTeam, false) }
        team2Progress.post { adjustProgress(team2Progress, gameModel.secondTeam, false) }
        
        winScore = view.findViewById(R.id.game_field_win_score_text_view)
        winScore.text = gameModel.gameSettings.winningScore.toString()
        
        winCrownImageView = view.findViewById(R.id.game_field_crown_image_view)

        // A new random category is drawn only when firstTeamsTurn is false; otherwise the previous
        // category carries over to the round being announced.
        if (!gameModel.firstTeamsTurn) {
            gameModel.category = WordCategory.randomCategory(gameModel.gameSettings)
        }
        
        nextRoundTeam = view.findViewById(R.id.next_round_team)
        nextRoundCategory = view.findViewById(R.id.next_round_category)
        nextRoundCategoryContainer = view.findViewById(R.id.next_round_category_container)
        nextRoundTeam.text = gameModel.nextTeam().name
        nextRoundCategory.text = WordCategory.categoryDisplayText(gameModel.category)
        nextRoundLabel = view.findViewById(R.id.next_round_label)
        nextRoundButton = view.findViewById(R.id.start_next_round_button)

        // changeTeam runs only here, so currentTeam stays the team that just played during every
        // animation above; onTransitionEnd, adjustProgress and checkWin depend on that.
        nextRoundButton.setOnClickListener {
            gameModel.changeTeam()

            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, GameWordFragment.newInstance(gameModel))
                    ?.commit()
        }

        // Stays hidden until the last step of animateNextRound fades it in, so a finished game
        // never shows it.
        nextRoundButton.visibility = View.INVISIBLE
        animateAddScore(view)
    }

    /**
     * Sizes a team's bar as a share of its parent's height, capped at 1 once the score passes the
     * winning score. With winningScore 30, score 12 and a 600 px parent, the bar is 0.4 × 600 =
     * 240 px. Only the animated path continues the flow: when it ends it may wiggle the crown and
     * then calls checkWin.
     */
    internal fun adjustProgress(progressView: MaterialButton, team: Team, animate: Boolean) {
        val parentHeight = (progressView.parent as LinearLayout).height

        val fractionOfMax = if (team.score > gameModel.gameSettings.winningScore) 1f
            else team.score.toFloat() / gameModel.gameSettings.winningScore.toFloat()

        val height = (fractionOfMax * parentHeight).toInt()

        // Set without animation when the screen is first built, so the bars show the scores from
        // before this round.
        if (!animate) {
            progressView.height = height
            progressView.layoutParams.height = height
        } else {

            // Starts from the current measured height and animates layoutParams.height over 400
            // ms; reassigning layoutParams on each frame makes the view lay itself out again.
            val animator = ValueAnimator.ofInt(progressView.measuredHeight, height)
            animator.duration = 400
            animator.addUpdateListener { valueAnimator ->
                val layoutParams = progressView.layoutParams
                layoutParams.height = valueAnimator.animatedValue as Int
                progressView.layoutParams = layoutParams
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                // The crown wiggles once the current team reaches the winning score. checkWin runs
                // the next-round sequence if it did not end the game.
                override fun onAnimationEnd(animation: Animator?) {
                    if (gameModel.currentTeam().score >= gameModel.gameSettings.winningScore) {
                        animateWinCrown()
                    }

                    checkWin()
                }
                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })
            
            animator.start()
        }
    }

    /**
     * Wiggles the crown with three 75 ms rotations, to +15°, then -15°, then back to 0°. Each step
     * is started from the end callback of the previous one, so the whole wiggle takes about 225
     * ms.
     */
    private fun animateWinCrown() {
        val animationAngle = 15f
        val animationDuration: Long = 75

        winCrownImageView.post {
            winCrownImageView.animate().rotation(animationAngle)
                    .setDuration(animationDuration)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationEnd(animation: Animator?) {
                            winCrownImageView.animate().rotation(-animationAngle)
                                    .setDuration(animationDuration)
                                    .setListener(object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                        override fun onAnimationEnd(animation: Animator?) {
                                            winCrownImageView.animate().rotation(0f)
                                                    .setDuration(animationDuration)
                                                    .start()
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {}

                                        override fun onAnimationStart(animation: Animator?) {}

                                    })
                                    .start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    .start()
        }
    }

    /**
     * Moves the points badge to the current team's column and then applies the points. When
     * addScore is 0 the badge is hidden and checkWin runs at once, after a 1 s pause only if the
     * game is already over. In that case no bar grows and the crown does not wiggle.
     */
    private fun animateAddScore(view: View) {
        val addScoreContainer = view.findViewById<ConstraintLayout>(R.id.add_score_constraint_layout)

        if (addScore == 0) {
            addScoreContainer.visibility = View.GONE
            // Tied to the view's lifecycle, so the delayed checkWin is cancelled if the view is
            // destroyed during the pause.
            viewLifecycleOwner.lifecycleScope.launch {
                if (gameModel.gameIsFinished()) {
                    delay(1000)
                }
                checkWin()
            }
            return
        }
        
        
        // Posted so the container has its laid-out bounds before the transition records where the
        // badge starts.
        addScoreContainer.post {
            val newAddScoreConstraints = ConstraintSet()
            // The end position comes from a separate layout file for each team's side.
            if (firstTeamIsCurrentTeam) newAddScoreConstraints.clone(context, R.layout.add_score_anim_end_team1)
            else newAddScoreConstraints.clone(context, R.layout.add_score_anim_end_team2)
            
            // The children run together: ChangeBounds moves the badge with an anticipate-overshoot
            // curve while the Fade.OUT runs for the same 800 ms.
            val scoreAnimationTransition = TransitionSet()
            
            val changeBoundsTransition = ChangeBounds()
            changeBoundsTransition.duration = 800
            changeBoundsTransition.interpolator = AnticipateOvershootInterpolator(1.0f)
            
            scoreAnimationTransition.addTransition(changeBoundsTransition)
            
            val fade = Fade(Fade.OUT)
            fade.duration = 800
            
            scoreAnimationTransition.addTransition(fade)
            
            scoreAnimationTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}

                override fun onTransitionEnd(transition: Transition) {
                    // Points are applied only after the badge lands, and a negative total is
                    // raised to 0. For example a score of 3 with addScore -5 gives -2, which is
                    // stored as 0.
                    gameModel.currentTeam().score += addScore

                    if (gameModel.currentTeam().score < 0) {
                        gameModel.currentTeam().score = 0
                    }
                    
                    val teamScore: MaterialTextView
                    val progress: MaterialButton
                    // Picks the score text and bar of the team that just played, based on
                    // firstTeamsTurn.
                    if (gameModel.firstTeamsTurn) {
                        teamScore = team1Score
                        progress = team1Progress
                        team1Score.text = gameModel.firstTeam.score.toString()
                    } else {
                        teamScore = team2Score
                        progress = team2Progress
                        team2Score.text = gameModel.secondTeam.score.toString()
                    }

                    // Pulses the updated score to three times its size over 400 ms, then back to
                    // normal size.
                    teamScore.animate().scaleX(3f).scaleY(3f).setDuration(400)
                            .setListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {}

                                override fun onAnimationEnd(animation: Animator?) {
                                    // setListener(null) matters because a view's animator keeps
                                    // the last listener it was given, and this callback would
                                    // otherwise fire again when the shrink ends.
                                    teamScore.animate().scaleX(1f).scaleY(1f).setDuration(400).setListener(null)
                                }

                                override fun onAnimationCancel(animation: Animator?) {}

                                override fun onAnimationStart(animation: Animator?) {}

                            })

                    // Passing true makes the bar animation continue into the crown check and
                    // checkWin.
                    adjustProgress(progress, gameModel.currentTeam(), true)
                }
            })
            
            // The transition must begin before the constraints change so that it captures the
            // starting layout; applyTo then supplies the end layout.
            TransitionManager.beginDelayedTransition(addScoreContainer, scoreAnimationTransition)
            newAddScoreConstraints.applyTo(addScoreContainer)
        }
    }

    /**
     * When the game is over, this fragment fades out over 600 ms and WinFragment fades in after a
     * 600 ms delay, so the two fades run one after the other. The crown is always a shared
     * element, and the team names are shared only when the scores differ. Otherwise the next-round
     * reveal plays.
     */
    private fun checkWin() {
        if (gameModel.gameIsFinished()) {
            nextRoundCategoryContainer.visibility = View.INVISIBLE
            
            val fade = Fade()
            fade.duration = 600

            exitTransition = fade
            
            val fragmentFade = Fade()
            fragmentFade.duration = 600
            fragmentFade.startDelay = 600
            
            val fragment = WinFragment.newInstance(gameModel)

            fragment.enterTransition = fragmentFade
            
            val changeImageBounds = TransitionSet()
            changeImageBounds.setOrdering(TransitionSet.ORDERING_TOGETHER)
                .addTransition(ChangeBounds())
                .addTransition(ChangeTransform())
                .addTransition(ChangeImageTransform())

            fragment.sharedElementEnterTransition = changeImageBounds

            // For example 31 against 28 makes team 1 the winner; equal scores leave both null, so
            // only the crown is shared.
            val winTeam: MaterialTextView?
            val loseTeam: MaterialTextView?

            if (gameModel.firstTeam.score > gameModel.secondTeam.score) {
                winTeam = team1Name
                loseTeam = team2Name
            } else if (gameModel.firstTeam.score < gameModel.secondTeam.score) {
                winTeam = team2Name
                loseTeam = team1Name
            } else {
                winTeam = null
                loseTeam = null
            }

            // addSharedElement pairs each view with a name that a view in the entering fragment
            // must carry for the transition to match them.
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()?.addSharedElement(winCrownImageView, "winCrown")
            if (winTeam != null && loseTeam != null) {
                fragmentTransaction?.addSharedElement(winTeam, "winTeam")
                fragmentTransaction?.addSharedElement(loseTeam, "loseTeam")
            }

            fragmentTransaction?.replace(R.id.container, fragment)?.commit()

        } else {
            animateNextRound()
        }
    }

    // Slides in the label, then the team, then the category, and finally fades in the button.
    private fun animateNextRound() {

        // Each listener is created inside the end callback of the previous step, which keeps the
        // order strict. The label and the category slide in one direction and the team name slides
        // in the other.
        val nextRoundTeamListener: Animator.AnimatorListener? = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                val nextRoundCategoryListener: Animator.AnimatorListener? = object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        val nextRoundButtonListener: Animator.AnimatorListener? = object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {}

                            override fun onAnimationEnd(animation: Animator?) {
                                // Alpha is set to 0 before the button is made visible, so it fades
                                // in from transparent instead of flashing at full opacity.
                                nextRoundButton.alpha = 0f
                                nextRoundButton.visibility = View.VISIBLE
                                // A view's property animation starts on its own on the next frame,
                                // so no start call is needed here or in animateNextRoundElement.
                                nextRoundButton.animate().alpha(1f)
                                        .setDuration(nextRoundAnimationLength)
                            }

                            override fun onAnimationCancel(animation: Animator?) {}

                            override fun onAnimationStart(animation: Animator?) {}

                        }
                        animateNextRoundElement(nextRoundCategoryContainer, true, nextRoundButtonListener)
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {}

                }
                animateNextRoundElement(nextRoundTeam, false, nextRoundCategoryListener)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}

        }

        animateNextRoundElement(nextRoundLabel, true, nextRoundTeamListener)
    }
    
    /**
     * Moves the view 200 px away from where the layout puts it, left when toRight is true and
     * right otherwise. It then animates translationX back to 0 while bringing alpha to 1. The
     * listener is attached only when one is given.
     */
    internal fun animateNextRoundElement(view: View, toRight: Boolean, listener: Animator.AnimatorListener?) {
        val animationOffset = if(toRight) 200f else -200f
        view.x = view.x - animationOffset
        view.animate().alpha(1f).translationX(0f).setDuration(nextRoundAnimationLength).also { animator -> listener?.let { animator.setListener(it) } }
    }
}
