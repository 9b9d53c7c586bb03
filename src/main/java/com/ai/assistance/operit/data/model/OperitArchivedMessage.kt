/*
 * Bundles an archived chat message with its variants in one serializable record.
 */
package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/**
 * Variants default to empty, so encoded data lacking that field still decodes.
 */
@Serializable
data class OperitArchivedMessage(
    val baseMessage: ChatMessage,
    val variants: List<OperitArchivedMessageVariant> = emptyList()
)
