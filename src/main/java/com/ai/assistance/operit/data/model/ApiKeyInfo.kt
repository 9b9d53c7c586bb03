package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** Result of the last availability test of a pooled key. */
@Serializable
enum class ApiKeyAvailabilityStatus { AVAILABLE, UNAVAILABLE, UNTESTED }

/** One key of a model configuration's key pool. */
@Serializable
data class ApiKeyInfo(
    val id: String,
    val key: String,
    val name: String = "",
    val isEnabled: Boolean = true,
    val availabilityStatus: ApiKeyAvailabilityStatus = ApiKeyAvailabilityStatus.UNTESTED
)
