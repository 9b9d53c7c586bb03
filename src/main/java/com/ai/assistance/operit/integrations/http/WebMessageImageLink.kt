/*
 * Serializable image link keyed by id, where asset_url and expired may be absent and then decode
 * as null and false.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WebMessageImageLink(
    val id: String,
    @SerialName("asset_url")
    val assetUrl: String? = null,
    val expired: Boolean = false
)
