// Stand-in for the Aimybox components' assistant view model: the conversation as a list of widgets
// (LiveData), built from the core's events, and the assistant button's state.
package com.oblaro.academiaanantu.AimyBox.components

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oblaro.academiaanantu.AimyBox.Aimybox
import com.oblaro.academiaanantu.AimyBox.components.widget.AssistantWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.Button
import com.oblaro.academiaanantu.AimyBox.components.widget.ButtonsWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.CustomWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.ImageWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.LinkButton
import com.oblaro.academiaanantu.AimyBox.components.widget.RecognitionWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.RequestWidget
import com.oblaro.academiaanantu.AimyBox.components.widget.ResponseButton
import com.oblaro.academiaanantu.AimyBox.components.widget.ResponseWidget

class AimyboxAssistantViewModel(val aimybox: Aimybox) : ViewModel(), Aimybox.Listener {

    val widgets = MutableLiveData<List<AssistantWidget>>(emptyList())
    val isListening = MutableLiveData(false)

    init {
        aimybox.listener = this
    }

    fun onAssistantButtonClick() = aimybox.toggleRecognition()

    /** A reply button sends its text as the next query. */
    fun onButtonClick(button: Button) = aimybox.sendRequest(button.text)

    private fun show(list: List<AssistantWidget>) {
        widgets.value = list // on the main thread, so the next event reads it at once
    }

    private fun spoken() = widgets.value.orEmpty().filter { it !is RecognitionWidget }

    override fun onListening(listening: Boolean) {
        postToLiveData(isListening, listening)
        show(spoken() + if (listening) listOf(RecognitionWidget("")) else emptyList())
    }

    override fun onRequest(query: String) = show(spoken() + RequestWidget(query))

    override fun onResponse(replies: List<Aimybox.Reply>) = show(spoken() + replies.map { r ->
        when (r.type) {
            "text" -> ResponseWidget(r.json.optString("text"))
            "image" -> ImageWidget(r.json.optString("url"))
            "buttons" -> ButtonsWidget((0 until r.json.getJSONArray("buttons").length()).map {
                val b = r.json.getJSONArray("buttons").getJSONObject(it)
                if (b.has("url")) LinkButton(b.optString("text"), b.optString("url")) else ResponseButton(b.optString("text"))
            })
            else -> CustomWidget(r.type, r.json)
        }
    })

    override fun onError(message: String) = show(spoken() + ResponseWidget(message))

    class Factory private constructor(private val aimybox: Aimybox) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(AimyboxAssistantViewModel(aimybox))!!

        companion object {
            fun getInstance(aimybox: Aimybox) = Factory(aimybox)
        }
    }
}
