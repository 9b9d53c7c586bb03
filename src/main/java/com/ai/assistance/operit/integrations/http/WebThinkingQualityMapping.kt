/*
 * Serializable record pairing a mode and parameter label with choosable options, read by kotlinx
 * serialization.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON lacking options or reasoning_required decodes to an empty list and false; mode and
 * parameter_label must be present.
 */
@Serializable
data class WebThinkingQualityMapping(
    val mode: String,
    @SerialName("parameter_label")
    val parameterLabel: String,
    val options: List<WebThinkingQualityOption> = emptyList(),
    @SerialName("reasoning_required")
    val reasoningRequired: Boolean = false
)
