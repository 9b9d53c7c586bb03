/*
 * Serializable reaction record; created_at keeps its snake_case JSON name and stays an unparsed
 * string.
 */
package com.ai.assistance.operit.data.api

import com.ai.assistance.operit.data.preferences.GitHubUser
import kotlinx.serialization.Serializable

@Serializable
data class GitHubReaction(
    val id: Long,
    val content: String,
    val user: GitHubUser,
    val created_at: String
)
