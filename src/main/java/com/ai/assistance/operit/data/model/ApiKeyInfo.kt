package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** One key of a model configuration's key pool. */
@Serializable
data class ApiKeyInfo(
    val id: String,
    val key: String,
    val name: String = "",
    val isEnabled: Boolean = true
)
