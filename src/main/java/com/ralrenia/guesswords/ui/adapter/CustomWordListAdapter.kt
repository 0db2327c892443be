/*
 * RecyclerView adapter listing user-added words, each row with a delete button. The whole list is
 * replaced through setWords. Tapping delete launches a coroutine in the given lifecycle scope that
 * asks the view model to delete that word. The rows change only when setWords is called again.
 */
package com.ralrenia.guesswords.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.ralrenia.R
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.customwords.CustomWordsViewModel

import kotlinx.coroutines.launch

class CustomWordListAdapter(context: Context?,private val viewModel: CustomWordsViewModel,private val scope: LifecycleCoroutineScope) : RecyclerView.Adapter<CustomWordListAdapter.Holder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getItemCount returns 0 until setWords is called.
     */
    private var words = ArrayList<Word>()

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wordItemView: TextView = itemView.findViewById(R.id.item_custom_word)
        val delIcon: ImageButton = itemView.findViewById(R.id.item_custom_word_del)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = inflater.inflate(R.layout.custom_word_item, parent, false)
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val current = words[position]
        holder.wordItemView.text = current.word
        // The listener captures the Word bound at this point. A recycled holder that is bound
        // again therefore deletes the word it now shows.
        holder.delIcon.setOnClickListener {
            scope.launch {
                viewModel.delete(current)
            }
        }


    }

    /**
     * Keeps the caller's list instead of copying it. Every row is redrawn because no per-item
     * difference is computed.
     */
    internal fun setWords(newWords: ArrayList<Word>) {
        words = newWords
        notifyDataSetChanged()
    }

    override fun getItemCount() = words.size


}
