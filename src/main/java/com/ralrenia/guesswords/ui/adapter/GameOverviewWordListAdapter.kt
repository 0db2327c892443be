/*
 * RecyclerView adapter that shows words as cards, with correctWords choosing between the correct
 * and wrong layouts for one instance. The showCorrection flag switches correction mode. While it
 * is on, each card shows its marker image, and a tap passes the word and the list kind to the
 * fragment's changeWord. While it is off, the marker is hidden and taps do nothing.
 */
package com.ralrenia.guesswords.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralrenia.R
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.game.GameOverviewFragment
import com.google.android.material.card.MaterialCardView

class GameOverviewWordListAdapter(context: Context?,private val correctWords: Boolean,private val gameOverviewFragment: GameOverviewFragment) : RecyclerView.Adapter<GameOverviewWordListAdapter.WordViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var words = ArrayList<Word>()
    private var showCorrection = false

    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wordItemView: TextView = itemView.findViewById(R.id.wordTextView)
        val cardView: MaterialCardView = itemView.findViewById(R.id.wordListCardView)
        val correctImage: ImageView = itemView.findViewById(R.id.correct_word_button)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        // Either layout must contain wordTextView, wordListCardView and correct_word_button,
        // because the holder looks up all three.
        val resource = if (!correctWords) R.layout.word_item_wrong else R.layout.word_item_correct
        val itemView = inflater.inflate(resource, parent, false)
        return WordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val current = words[position]
        holder.wordItemView.text = current.word
        // Both branches set the visibility and the listener, because a recycled holder keeps the
        // state from its previous binding.
        if(showCorrection){
            holder.correctImage.visibility = View.VISIBLE
            holder.cardView.setOnClickListener {
                gameOverviewFragment.changeWord(current,correctWords)
            }
        }else{
            holder.correctImage.visibility = View.INVISIBLE
            holder.cardView.setOnClickListener(null)
        }
    }

    internal fun setWords(words: ArrayList<Word>) {
        this.words = words
        notifyDataSetChanged()
    }

    override fun getItemCount() = words.size

    /**
     * Redraws every row so cards that are already bound pick up the new mode.
     */
    fun showCorrection() {
        showCorrection = true
        notifyDataSetChanged()
    }

    fun hideCorrection() {
        showCorrection = false
        notifyDataSetChanged()
    }
}
