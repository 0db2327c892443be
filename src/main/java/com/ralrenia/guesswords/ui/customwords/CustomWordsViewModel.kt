/*
 * Gives the custom words screen access to the word repository. The init block builds the DAO and
 * repository and republishes the repository's customWords. The suspend methods forward calls
 * unchanged, so callers must run them inside a coroutine.
 */
package com.ralrenia.guesswords.ui.customwords

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenia.guesswords.database.LocalDatabase
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.database.repository.WordRepository

class CustomWordsViewModel(application: Application) : ViewModel() {

    private val repository: WordRepository

    /**
     * LiveData with the custom words saved
     */
    val customWords: LiveData<List<Word>>

    init {
        // Passes viewModelScope, so any work the database builder launches is tied to this view
        // model.
        val wordDao = LocalDatabase.getDatabase(application, viewModelScope).wordDao()
        repository = WordRepository(wordDao)
        customWords = repository.customWords
    }

    suspend fun insert(word: Word) {
        repository.insert(word)
    }

    suspend fun deleteAll(generated: Boolean) {
        repository.deleteAll(generated)
    }

    suspend fun delete(word: Word) {
        repository.delete(word)
    }
}
