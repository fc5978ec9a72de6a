/*
 * Wraps one value in a fresh LiveData, and postValue sets that value asynchronously on the main
 * thread rather than immediately.
 */
package com.bradavan.lib_common.base

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

    fun <T> emitDataSource(data: T): LiveData<T> {
        val mutableLiveData = MutableLiveData<T>()
        mutableLiveData.postValue(data)
        return mutableLiveData
    }

}
