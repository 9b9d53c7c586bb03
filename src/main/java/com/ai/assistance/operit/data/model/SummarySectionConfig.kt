package com.ai.assistance.operit.data.model

/**
 * Represents a summary section configuration.
 */
data class SummarySectionConfig(
    val id: String,
    val enabled: Boolean = true,
    val title: String = "",
    val instruction: String = ""
)
