/*
 * Builds CustomWordsViewModel with the given Application for a ViewModelProvider, and throws
 * IllegalArgumentException for any class it cannot supply.
 */
package com.ralrenia.guesswords.ui.customwords

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CustomWordsViewModelFactory(private val mApplication: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(CustomWordsViewModel::class.java)) {
            return CustomWordsViewModel(mApplication) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
