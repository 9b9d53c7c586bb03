/*
 * Serializable content record: a type string plus text parts, which default to an empty list when
 * absent.
 */
package com.ai.assistance.operit.data.converter

import kotlinx.serialization.Serializable

@Serializable
data class ChatGPTContent(val content_type: String, val parts: List<String> = emptyList())
