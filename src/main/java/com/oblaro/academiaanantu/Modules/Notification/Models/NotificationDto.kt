/*
 * Holds one notification message with sender, subject, times, read and attachment flags and its
 * documents; being Serializable, it can be put in Intents or Bundles.
 */
package com.oblaro.academiaanantu.Modules.Notification.Models

import java.io.Serializable
import java.util.ArrayList

data class NotificationDto(
    val messageId: Int, val subject: String, val userName: String,
    val imageUrl: String, val date: String,
    val creationTime: String, val msgContent: String,
    val whetherAttachement: Boolean, val whetherRead: Boolean, val date_long: Long,val msgDocuments:ArrayList<MessageContentDto1>
):Serializable
