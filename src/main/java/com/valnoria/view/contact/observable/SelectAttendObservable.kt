/*
 * Singleton that hands a checked Teacher list to each Observer in its own set, passing itself as
 * the Observable argument.
 */
package com.valnoria.view.contact.observable

import com.valnoria.entity.Teacher
import java.util.Observable
import java.util.Observer

object SelectAttendObservable : Observable() {
    /**
     * Separate from the inherited Observable registry, so addObserver or notifyObservers do not
     * reach these entries.
     */
    private val observers : MutableSet<Observer> = mutableSetOf()
    fun setBottomChange(){

    }

    fun addAttendObserver(observer: Observer){
        observers.add(observer)
    }

    /**
     * Each observer gets this same list reference, not a copy made here.
     */
    fun attendNotify(checkLst: List<Teacher>){
        for (observer in observers){
            observer.update(this,checkLst)
        }
    }

    fun removeObserver(observer: Observer){
        if(observers.contains(observer)){
            observers.remove(observer)
        }
    }

}
