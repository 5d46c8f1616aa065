/*
 * Each observer is wrapped so it forwards a value only while the pending flag is set.
 * compareAndSet lets only the first wrapped observer to run clear the flag, so the others, and any
 * replay on re-subscription, find it false.
 */
package com.valnoria.viewmodel

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off results: each value set (or posted) reaches one observer once, so a value
 * is not delivered again when an observer re-subscribes or its owner restarts.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is raised before super.setValue, so observers notified inside that call already
        // see it.
        pending.set(true)
        super.setValue(t)
    }
}
