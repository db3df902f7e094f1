/*
 * Callback pair that receives either the saved file path or an error message.
 */
package com.oblaro.academiaanantu.FastNetworking

interface DownloadListener {
    fun onSuccess(path: String)
    fun onFailure(error: String)
}
