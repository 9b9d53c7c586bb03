/*
 * Holds one AI provider registered by a tool package, with an id, display texts and four handlers,
 * one per provider operation.
 */
package com.ai.assistance.operit.core.tools.packTool

/**
 * As a data class, two entries are equal only when the id, both texts and all four handlers match.
 */
data class ToolPkgRegisteredAiProvider(
    val id: String,
    val displayName: String,
    val description: String,
    val listModelsHandler: ToolPkgRegisteredAiProviderHandler,
    val sendMessageHandler: ToolPkgRegisteredAiProviderHandler,
    val testConnectionHandler: ToolPkgRegisteredAiProviderHandler,
    val calculateInputTokensHandler: ToolPkgRegisteredAiProviderHandler
)
