/*
 * Pairs a per-minute request limit with a cap on concurrent requests.
 */
package com.ai.assistance.operit.ui.features.settings.sections

data class RequestQueueControlState(
    val requestLimitPerMinute: Int,
    val maxConcurrentRequests: Int
)
