package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** Kinds of prompt tags. */
@Serializable
enum class TagType { SAFETY, FUNCTION, PERSONALITY, TONE, CHARACTER, CUSTOM }

/** A piece of prompt text that character cards attach by id. */
@Serializable
data class PromptTag(
    val id: String,
    val name: String,
    val description: String = "",
    val promptContent: String = "",
    val tagType: TagType = TagType.CUSTOM,
    val isSystemTag: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
