package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** How memory search results are ranked. */
@Serializable
enum class MemoryScoreMode { BALANCED, KEYWORD_FIRST, SEMANTIC_FIRST }

/** Weights of the memory search signals (keyword, tag, vector similarity, graph edges). */
@Serializable
data class MemorySearchConfig(
    val scoreMode: MemoryScoreMode = MemoryScoreMode.BALANCED,
    val keywordWeight: Float = 1.0f,
    val tagWeight: Float = 0.5f,
    val vectorWeight: Float = 1.0f,
    val edgeWeight: Float = 0.3f
)

/** An OpenAI-style embeddings endpoint used for semantic memory search. */
@Serializable
data class CloudEmbeddingConfig(
    val enabled: Boolean = false,
    val endpoint: String = "",
    val apiKey: String = "",
    val model: String = ""
) {
    fun isReady(): Boolean = enabled && endpoint.isNotBlank() && model.isNotBlank()
}
