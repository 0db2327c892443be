/*
 * Wraps WordDao for the UI layer and fixes the generated flag for most calls. The LiveData fields
 * are created once for each repository instance.
 */
package com.ralrenia.guesswords.database.repository

import androidx.annotation.WorkerThread

import com.ralrenia.guesswords.database.dao.WordDao
import com.ralrenia.guesswords.database.entity.Word

class WordRepository(private val wordDao: WordDao) {

    val allWords = wordDao.getAllWords()

    val wordCount = wordDao.getWordCount(true)

    val customWords = wordDao.getGeneratedWords(false)

    /**
     * Deletes before inserting, so the new list replaces every generated row. Rows with generated
     * false are left as they are.
     */
    suspend fun update(words: List<Word>) {
        wordDao.deleteAllGenerated(true)
        wordDao.insert(words)
    }

    suspend fun loadAll(): List<Word> = wordDao.loadAll()

    suspend fun getGeneratedWordCount(): Int {
        return wordDao.getGeneratedWordCount(true)
    }

    suspend fun insert(word: Word) {
        wordDao.insert(word)
    }

    @WorkerThread
    suspend fun deleteAll(generated: Boolean) {
        wordDao.deleteAllGenerated(generated)
    }

    @WorkerThread
    suspend fun delete(word: Word) {
        wordDao.delete(word)
    }


}
