package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** One stored variant of an archived message. */
@Serializable
data class OperitArchivedMessageVariant(
    val variantIndex: Int,
    val content: String
)
