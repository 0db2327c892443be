/*
 * Shows a static loading layout with no logic of its own: the fragment only inflates its view and
 * offers a no-argument factory.
 */
package com.ralrenia.guesswords

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ralrenia.R

import kotlin.jvm.JvmStatic

class LoadingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loading, container, false)
    }

    companion object {
        /**
         * JvmStatic lets Java code call newInstance as a plain static method.
         */
        @JvmStatic
        fun newInstance() = LoadingFragment()
    }
}
