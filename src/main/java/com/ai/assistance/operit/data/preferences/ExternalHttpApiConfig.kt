package com.ai.assistance.operit.data.preferences

/**
 * External HTTP API configuration.
 */
data class ExternalHttpApiConfig(
        /** Whether the external HTTP API is enabled. */
        val enabled: Boolean,
        /** Port of the external HTTP API. */
        val port: Int,
        /** Bearer token of the external HTTP API. */
        val bearerToken: String
)
