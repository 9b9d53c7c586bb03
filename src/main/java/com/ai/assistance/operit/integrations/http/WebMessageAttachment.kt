package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.Serializable

/** An attachment of a web chat message; assetUrl is where the web client can fetch the file. */
@Serializable
data class WebMessageAttachment(
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val fileSize: Long,
    val assetUrl: String? = null
)
