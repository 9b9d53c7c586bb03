/*
 * Serializable request payload that carries the reaction's content as a plain string.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CreateReactionRequest(
    val content: String
)
