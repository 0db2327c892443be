/*
 * Shows the user's custom words in a two-column grid and lets the user add a word, delete all of
 * them after a confirmation dialog, and toggle the "local words only" preference. Words flow from
 * the view model's LiveData into both the adapter and the shared GameModel on every emission. The
 * switch state is stored in shared preferences and mirrored into GameModel. Create the fragment
 * through newInstance so that gameModel is set before the view is built.
 */
package com.ralrenia.guesswords.ui.customwords

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrenia.R
import com.ralrenia.guesswords.business.Constants
import com.ralrenia.guesswords.business.GameModel
import com.ralrenia.guesswords.business.GameSettings
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.ui.adapter.CustomWordListAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.launch

class CustomWordsFragment : Fragment() {

    private lateinit var addButton: ImageButton
    internal lateinit var addEditText: EditText
    private lateinit var delButton: MaterialButton
    private lateinit var playLocalWordsOnly : Switch
    private lateinit var playLocalWordsOnlyHint: MaterialTextView
    /**
     * Nullable because the context can be null when it is read in onViewCreated; in that case
     * switch changes are not saved.
     */
    private var sharedPrefs: SharedPreferences? = null
    private lateinit var gameModel : GameModel

    companion object {
        /**
         * gameModel is set nowhere else, and both the words observer and the switch listener read
         * it, so a fragment built without this method fails on first use.
         */
        fun newInstance(gameModelInput: GameModel): CustomWordsFragment {
            val customWordsFragment = CustomWordsFragment()
            customWordsFragment.gameModel = gameModelInput
            return customWordsFragment
        }

    }

    /**
     * Scoped to this fragment and built by the factory from the application, so it survives
     * configuration changes.
     */
    private val viewModel: CustomWordsViewModel by viewModels {
        CustomWordsViewModelFactory((requireActivity().application))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.custom_words_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_custom_words_recycler_view)
        addButton = view.findViewById<ImageButton>(R.id.fragment_custom_words_add_button)
        delButton = view.findViewById<MaterialButton>(R.id.fragment_custom_word_delete_all)
        addEditText = view.findViewById<EditText>(R.id.fragment_custom_words_edit_text)
        playLocalWordsOnly = view.findViewById(R.id.fragment_custom_words_only_local_switch)
        playLocalWordsOnlyHint = view.findViewById(R.id.fragment_custom_words_local_only_hint)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val adapter = CustomWordListAdapter(context,viewModel,lifecycleScope)
        recyclerView.adapter = adapter
        sharedPrefs =
            context?.getSharedPreferences(GameSettings.sharedPreferencesFileName, Context.MODE_PRIVATE)
        // Falls back to false when the preferences or the key are missing.
        playLocalWordsOnly.isChecked = sharedPrefs?.getBoolean(Constants.PLAY_LOCAL_WORDS_ONLY, false)?: false
        // Matches the hint's visibility to the restored switch state.
        if (playLocalWordsOnly.isChecked) playLocalWordsOnlyHint.visibility = View.VISIBLE
        bindLocalWordsOnlySwitch()
        // Each database change delivers the full list to the adapter and to GameModel. The button
        // listeners are re-attached on every emission, each replacing the last, so both buttons do
        // nothing until the first list arrives.
        viewModel.customWords.observe(viewLifecycleOwner) { words ->
            adapter.setWords(words as ArrayList<Word>)
            bindAddButton()
            bindDeleteAllButton()
            gameModel.updateCustomWords(words)
        }

    }


    /**
     * The text is inserted exactly as typed, including an empty string. A null id leaves the key
     * to the database, and the third argument is false, the same value this screen passes to
     * deleteAll.
     */
    private fun bindAddButton() {
        addButton.setOnClickListener {
            val newWord = addEditText.text.toString()
            lifecycleScope.launch {
                viewModel.insert(Word(null, newWord, false))
                // The field is cleared only after the insert returns, so the typed text stays
                // visible until the word is stored.
                addEditText.setText("", TextView.BufferType.EDITABLE)
                addEditText.clearFocus()
            }
        }
    }

    private fun bindDeleteAllButton() {
        delButton.setOnClickListener {
            // Nothing is deleted unless the positive button is pressed.
            AlertDialog.Builder(context)
                .setTitle(R.string.custom_words_delete_all)
                .setMessage(getString(R.string.custom_words_delete_all_dialog_text))
                .setPositiveButton(
                    getString(R.string.custom_words_delete)
                ) { _: DialogInterface, _: Int ->
                    lifecycleScope.launch {
                        viewModel.deleteAll(false)
                    }
                }
                .setNegativeButton(
                    getString(R.string.custom_words_cancel),
                    null
                ) // null = no custom listener
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    private fun bindLocalWordsOnlySwitch() {
        // A click listener rather than a checked-change listener, so setting isChecked from
        // preferences in onViewCreated does not write the value back. Each click saves the
        // preference, updates the hint, then updates GameModel.
        playLocalWordsOnly.setOnClickListener{
            sharedPrefs?.let {
                val editor = it.edit()
                editor.putBoolean(Constants.PLAY_LOCAL_WORDS_ONLY,playLocalWordsOnly.isChecked)
                // apply writes to disk in the background and does not report failure.
                editor.apply()
            }
            if (playLocalWordsOnly.isChecked)
                playLocalWordsOnlyHint.visibility = View.VISIBLE
            else
                playLocalWordsOnlyHint.visibility = View.GONE
            gameModel.customWordsOnly = playLocalWordsOnly.isChecked
        }
    }
}
