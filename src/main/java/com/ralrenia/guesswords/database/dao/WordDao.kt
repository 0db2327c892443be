/*
 * Declares the Room queries on word_table, split by the generated flag: LiveData reads the UI can
 * observe, suspend writes and counts for coroutines, and one blocking read.
 */
package com.ralrenia.guesswords.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ralrenia.guesswords.database.entity.Word

@Dao
interface WordDao {


    @Query("SELECT * from word_table ORDER BY id ASC")
    fun getAllWords(): LiveData<List<Word>>


    @Query("SELECT count(*) from word_table WHERE generated LIKE :generated")
    fun getWordCount(generated: Boolean): LiveData<Int>

    /**
     * Rows whose primary key already exists are skipped rather than replaced, while a null id lets
     * Room assign a new key.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(word: Word)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(words: List<Word>)

    /**
     * Removes only the rows with the given flag, so true clears generated words and false clears
     * user-added ones.
     */
    @Query("DELETE FROM word_table WHERE generated = :generated")
    suspend fun deleteAllGenerated(generated: Boolean)

    @Query("SELECT * FROM word_table WHERE generated = :generated ORDER BY id ASC")
    fun getGeneratedWords(generated: Boolean):LiveData<List<Word>>

    @Query("SELECT count(*) FROM word_table WHERE generated = :generated")
    suspend fun getGeneratedWordCount(generated: Boolean):Int

    @Delete
    suspend fun delete(word: Word)

    /**
     * Not a suspend function, so it runs on the calling thread and returns only rows stored with
     * generated set to 1.
     */
    @Query("SELECT * FROM word_table WHERE generated = 1")
    fun loadAll():List<Word>
}
