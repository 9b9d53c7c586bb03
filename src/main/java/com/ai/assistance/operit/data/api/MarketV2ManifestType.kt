/*
 * Serializable manifest type record; id, name and description default to empty strings.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarketV2ManifestType(
    val id: String = "",
    val name: String = "",
    val description: String = ""
)
