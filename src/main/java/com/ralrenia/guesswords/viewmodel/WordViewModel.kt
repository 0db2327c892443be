/*
 * Connects the UI to stored words. On creation it opens the local database, wraps its word DAO in
 * a WordRepository, and exposes the repository's LiveData and suspend calls, so callers must
 * invoke the suspend functions from a coroutine.
 */
package com.ralrenia.guesswords.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.ralrenia.guesswords.database.LocalDatabase
import com.ralrenia.guesswords.database.dao.WordDao
import com.ralrenia.guesswords.database.entity.Word
import com.ralrenia.guesswords.database.repository.WordRepository

class WordViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WordRepository

    val allWords: LiveData<List<Word>>
    private val generatedWordCount: LiveData<Int>

    init {
        // The database receives viewModelScope, which is cancelled when this ViewModel is cleared.
        val dao: WordDao = LocalDatabase.getDatabase(application, viewModelScope).wordDao()
        repository = WordRepository(dao)
        allWords = repository.allWords
        generatedWordCount = repository.wordCount
    }

    suspend fun getGeneratedCount(): Int = repository.getGeneratedWordCount()

    suspend fun update(words: List<Word>) {
        repository.update(words)
    }

    suspend fun loadAll(): List<Word> {
        return repository.loadAll()
    }
}
