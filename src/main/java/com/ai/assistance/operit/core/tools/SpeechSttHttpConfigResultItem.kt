/*
 * Serializable record pairing an endpoint URL and model name with an API-key-set flag and key
 * preview string.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class SpeechSttHttpConfigResultItem(
    val endpointUrl: String,
    val apiKeySet: Boolean,
    val apiKeyPreview: String,
    val modelName: String
)
