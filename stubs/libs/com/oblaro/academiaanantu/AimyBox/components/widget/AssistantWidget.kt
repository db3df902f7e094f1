// Stand-in for the Aimybox components' widgets: what the assistant's conversation list shows.
package com.oblaro.academiaanantu.AimyBox.components.widget

import org.json.JSONObject

interface AssistantWidget

/** A button of a reply; a LinkButton opens its url, a ResponseButton sends its text. */
interface Button {
    val text: String
}

class LinkButton(override val text: String, val url: String) : Button

class ResponseButton(override val text: String) : Button

/** What is heard while listening. */
class RecognitionWidget(val text: String) : AssistantWidget

/** What the user asked. */
class RequestWidget(val text: String) : AssistantWidget

class ResponseWidget(val text: String) : AssistantWidget

class ImageWidget(val url: String) : AssistantWidget

class ButtonsWidget(val buttons: List<Button>) : AssistantWidget

/** A reply of a type of the app's own, shown by the app's delegates. */
class CustomWidget(val type: String, val json: JSONObject) : AssistantWidget
