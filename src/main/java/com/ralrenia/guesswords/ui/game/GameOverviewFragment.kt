/*
 * Shows last round's words in two lists, correct and wrong, and lets the player move words between
 * them before the next round. Both lists read from and write back to the GameModel passed to
 * newInstance, so any correction reaches the GameFieldFragment that gets the same model. A toggle
 * switches both adapters into correction mode and hides the next button while it lasts. The button
 * row appears only after the correct list's layout animation ends.
 */
package com.ralrenia.guesswords.ui.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrenia.R
import com.ralrenia.guesswords.FragmentKeys
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.adapter.GameOverviewWordListAdapter
import com.google.android.material.button.MaterialButton

import kotlin.jvm.JvmStatic

class GameOverviewFragment : Fragment() {

    /**
     * Only newInstance sets this, and onViewCreated reads it at once, so the fragment must be
     * built through newInstance.
     */
    private lateinit var gameModel: GameModel
    private lateinit var adapterCorrect: GameOverviewWordListAdapter
    private lateinit var adapterWrong: GameOverviewWordListAdapter
    private lateinit var nextButton : MaterialButton
    /**
     * Starts false; each tap on the correct button flips it, so the first tap turns correction on
     * and the second turns it off.
     */
    private var correctMode = false
    private lateinit var correctWordsLastRoundRecyclerView: RecyclerView
    private lateinit var wrongWordsLastRoundRecyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_game_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        nextButton = view.findViewById(R.id.next_button_overview)

        correctWordsLastRoundRecyclerView = view.findViewById<RecyclerView>(R.id.correct_words_last_round_recycler_view)

        // Each adapter gets this fragment, which offers changeWord for moving a word to the other
        // list.
        adapterCorrect = GameOverviewWordListAdapter(context, true, this)
        adapterCorrect.setWords(gameModel.correctWordsLastRound)
        correctWordsLastRoundRecyclerView.adapter = adapterCorrect
        correctWordsLastRoundRecyclerView.layoutManager = LinearLayoutManager(context)

        wrongWordsLastRoundRecyclerView = view.findViewById<RecyclerView>(R.id.wrong_words_last_round_recycler_view)

        adapterWrong = GameOverviewWordListAdapter(context, false, this)
        adapterWrong.setWords(gameModel.wrongWordsLastRound)
        wrongWordsLastRoundRecyclerView.adapter = adapterWrong
        wrongWordsLastRoundRecyclerView.layoutManager = LinearLayoutManager(context)

        // Show the button row once the word list has finished animating in
        correctWordsLastRoundRecyclerView.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) { 
                val buttonRowOverview : LinearLayout = view.findViewById(R.id.button_row_overview)
                buttonRowOverview.visibility = View.VISIBLE
            }
        })


        val correctButton = view.findViewById<MaterialButton>(R.id.change_correct_button)

        correctButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // INVISIBLE rather than GONE keeps the next button's space, so the row does not
                // shift while correcting.
                if (correctMode) {
                    adapterCorrect.hideCorrection()
                    adapterWrong.hideCorrection()
                    nextButton.visibility = View.VISIBLE
                    correctButton.text = getString(R.string.overview_label_correct)
                } else {
                    adapterCorrect.showCorrection()
                    adapterWrong.showCorrection()
                    nextButton.visibility = View.INVISIBLE
                    correctButton.text = getString(R.string.overview_label_correct_done)
                }
                correctMode = !correctMode
            }
        })

        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no attached activity, the safe calls make the tap do nothing.
                val fragmentManager =
                    activity?.supportFragmentManager
                // The new game field gets the same GameModel, corrections included. The
                // transaction is not added to the back stack.
                val fragmentTransaction =
                    fragmentManager?.beginTransaction()
                        ?.replace(R.id.container, GameFieldFragment.newInstance(gameModel),FragmentKeys.GAME_FIELD)
                fragmentTransaction?.commit()
            }
        })

    }

    /**
     * Moves the word out of the list it is in and into the other list of the shared GameModel. It
     * then gives both lists to their adapters again so both redraw. For example, a word with
     * correctWordsList true leaves correctWordsLastRound and joins wrongWordsLastRound.
     */
    fun changeWord(word: Word, correctWordsList: Boolean) {
        if (correctWordsList) {
            gameModel.correctWordsLastRound.remove(word)
            gameModel.wrongWordsLastRound.add(word)
            adapterCorrect.setWords(gameModel.correctWordsLastRound)
            adapterWrong.setWords(gameModel.wrongWordsLastRound)
        } else {
            gameModel.correctWordsLastRound.add(word)
            gameModel.wrongWordsLastRound.remove(word)
            adapterCorrect.setWords(gameModel.correctWordsLastRound)
            adapterWrong.setWords(gameModel.wrongWordsLastRound)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            fragmentGameModel: GameModel
        ) = GameOverviewFragment().apply {
            gameModel = fragmentGameModel
        }
    }
}
