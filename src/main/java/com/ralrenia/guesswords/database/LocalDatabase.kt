/*
 * Provides one shared Room database holding the word table, built lazily on the first request and
 * reused by every later caller. The volatile field is read without locking first, then checked
 * again inside the lock, so concurrent first calls build only one instance.
 */
package com.ralrenia.guesswords.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ralrenia.guesswords.database.dao.WordDao
import com.ralrenia.guesswords.database.entity.Word

import kotlinx.coroutines.CoroutineScope

/**
 * No migrations are registered, so moving to a different version makes Room recreate the table and
 * drop stored words.
 */
@Database(entities = [Word::class], version = 5, exportSchema = false)
abstract class LocalDatabase: RoomDatabase(){

    abstract fun wordDao():WordDao

    companion object{
        @Volatile
        private var INSTANCE:LocalDatabase? = null

        fun getDatabase(context: Context,scope: CoroutineScope): LocalDatabase{
            val tmpInst = INSTANCE
            if (tmpInst!=null){
                return tmpInst
            }
            synchronized(this){
                // Another thread may have built the instance while this one waited for the lock.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                        context.applicationContext,
                        LocalDatabase::class.java,
                        "word_database")
                        .fallbackToDestructiveMigration()
                        .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
