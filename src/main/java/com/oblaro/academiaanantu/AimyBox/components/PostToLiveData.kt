/*
 * Posts a value to LiveData, which delivers it on the main thread.
 */
package com.oblaro.academiaanantu.AimyBox.components

import androidx.lifecycle.MutableLiveData

fun <T> postToLiveData(liveData: MutableLiveData<T>, value: T) {
    liveData.postValue(value)
}
