/*
 * Holds one circular with its subject, sender, dates, read and attachment flags, and documents.
 * Java serialization also needs MessageContentDto1 to be serializable.
 */
package com.oblaro.academiaanantu.Modules.Circular.Models

import java.io.Serializable
import java.util.ArrayList

data class CircularDto(
    val messageId: Int,
    val subject: String,
    val userName: String,
    val imageUrl: String,
    val date: String,
    val creationTime: String,
    val msgContent: String,
    val whetherAttachement: Boolean,
    val whetherRead: Boolean,
    val date_long: Long,
    val msgDocuments: ArrayList<MessageContentDto1>
) : Serializable
