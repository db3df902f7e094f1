// Stand-in for the Aimybox voice assistant core (speech recognition, speech output and the dialog
// service need a device and a server). No microphone: the recognised text comes only from a
// caller's own recognize() call while listening. The query goes to the dialog service as a JSON
// POST through OkHttp, and its replies are handed to the listener on the main thread. Nothing is
// spoken.
package com.oblaro.academiaanantu.AimyBox

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** [dialogUrl] answers a query for [apiKey] with {replies: [{type, ...}]}; [data] goes with every query. */
class Aimybox(private val dialogUrl: String, private val apiKey: String, private val data: Map<String, Any?>) {

    /** One reply of the dialog service: its type ("text", "image", "buttons" or the app's own) and its JSON. */
    class Reply(val type: String, val json: JSONObject)

    interface Listener {
        fun onListening(listening: Boolean)
        fun onRequest(query: String)
        fun onResponse(replies: List<Reply>)
        fun onError(message: String)
    }

    var listener: Listener? = null
    var isListening = false
        private set
    private val main = Handler(Looper.getMainLooper())

    fun toggleRecognition() {
        isListening = !isListening
        listener?.onListening(isListening)
    }

    /** What the microphone hears: ends the listening and sends it as the query. */
    fun recognize(text: String) {
        if (!isListening) return
        toggleRecognition()
        sendRequest(text)
    }

    fun sendRequest(query: String) {
        listener?.onRequest(query)
        val body = JSONObject(data).put("query", query).put("key", apiKey).toString()
        val request = Request.Builder().url(dialogUrl).post(body.toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener?.onError(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string().orEmpty() }
                val ok = response.isSuccessful
                main.post {
                    val json = runCatching { JSONObject(text) }.getOrElse { JSONObject() }
                    if (!ok) listener?.onError(json.optString("message", "HTTP " + response.code))
                    else listener?.onResponse((0 until (json.optJSONArray("replies")?.length() ?: 0)).map {
                        val r = json.getJSONArray("replies").getJSONObject(it)
                        Reply(r.optString("type"), r)
                    })
                }
            }
        })
    }

    private companion object {
        val client = OkHttpClient()
    }
}
