package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** A file attached to the message being written. */
@Serializable
data class AttachmentInfo(
    val filePath: String,
    val fileName: String,
    val mimeType: String = "application/octet-stream",
    val fileSize: Long = 0L,
    val content: String = ""
)
