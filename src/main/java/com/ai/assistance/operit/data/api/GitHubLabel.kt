/*
 * Holds one label record for kotlinx serialization; the description may be null.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GitHubLabel(
    val id: Long,
    val name: String,
    val color: String,
    val description: String?
)
