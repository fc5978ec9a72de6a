/*
 * Process-wide event bus: post pushes non-null objects into one serialized PublishRelay, and
 * subscribers take every event or only those of a given class. A subscriber gets only events
 * posted after it subscribes.
 */
package com.bradavan.lib_common.util

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable

/**
 * @description  :  EventBus
 */

class RxBus private constructor() {

    private object Holder {
        internal val BUS = RxBus()
    }

    private val mBus: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    fun post(obj: Any?) {
        obj?.let { mBus.accept(obj) }
    }

    fun <T> toObservable(tClass: Class<T>): Observable<T> {
        return mBus.ofType(tClass)
    }

    fun toObservable(): Observable<Any> = mBus

    fun hasObservers(): Boolean = mBus.hasObservers()

    companion object {
        // Set from Holder.BUS when the class initialises, so getInstance finds it already set
        // unless it was assigned null.
        @Volatile internal var instance: RxBus? = Holder.BUS

        fun getInstance(): RxBus? {
            if (instance == null) {
                synchronized(RxBus::class.java) {
                    if (instance == null) {
                        instance = Holder.BUS
                    }
                }
            }
            return instance
        }
    }
}
