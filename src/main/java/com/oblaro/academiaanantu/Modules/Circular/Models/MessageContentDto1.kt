package com.oblaro.academiaanantu.Modules.Circular.Models

import java.io.Serializable

/** One attachment of a message: its document id and name (msgDocuments[]{id, documentName}). */
class MessageContentDto1(val id: Int, val name: String) : Serializable
