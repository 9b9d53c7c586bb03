/*
 * Serializable id and label pair held in a mapping's options list.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.Serializable

@Serializable
data class WebThinkingQualityOption(
    val id: String,
    val label: String
)
