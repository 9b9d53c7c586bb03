/*
 * Serializable request payload that holds only the comment's text body.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CreateCommentRequest(
    val body: String
)
