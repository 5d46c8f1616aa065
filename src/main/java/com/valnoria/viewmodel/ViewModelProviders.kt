/*
 * Each call makes a new ViewModelProvider over the owner's ViewModelStore, so ViewModels fetched
 * through it live as long as that activity or fragment.
 */
package com.valnoria.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * A ViewModelProvider scoped to the given activity or fragment, with its default factory.
 */
object ViewModelProviders {

    fun of(activity: FragmentActivity): ViewModelProvider {
        return ViewModelProvider(activity)
    }

    fun of(fragment: Fragment): ViewModelProvider {
        return ViewModelProvider(fragment)
    }
}
