/*
 * Serializable record keyed by id whose enabled, title and instruction default to null.
 */
package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SummarySectionOverride(
    val id: String,
    val enabled: Boolean? = null,
    val title: String? = null,
    val instruction: String? = null
)
