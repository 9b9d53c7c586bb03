/*
 * Serializable author record: a required role string and an optional name that is null when
 * absent.
 */
package com.ai.assistance.operit.data.converter

import kotlinx.serialization.Serializable

@Serializable
data class ChatGPTAuthor(val role: String, val name: String? = null)
