/*
 * Lets a ViewModelProvider build a WordViewModel with the given Application.
 */
package com.ralrenia.guesswords.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WordViewModelFactory(private val mApplication: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The check passes when the requested class is WordViewModel or a supertype of it. Any
        // other class throws IllegalArgumentException.
        return if (modelClass.isAssignableFrom(WordViewModel::class.java)) {
            WordViewModel(mApplication) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
