/*
 * Serializable record of two required strings, an id and a name.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.Serializable

@Serializable
data class WebMemoryProfileItem(
    val id: String,
    val name: String
)
