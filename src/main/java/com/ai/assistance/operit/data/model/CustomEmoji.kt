package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** One emoji image of the custom emoji library, filed under an emotion category. */
@Serializable
data class CustomEmoji(
    val id: String,
    val emotionCategory: String,
    val fileName: String,
    val isBuiltIn: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    /** True for the categories the app ships (happy, sad, ...), false for user-made ones. */
    fun isBuiltInCategory(): Boolean = isBuiltIn
}
