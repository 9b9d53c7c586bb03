package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** A tool call from the AI: the tool's name and its named string parameters. */
@Serializable
data class AITool(
        val name: String,
        val parameters: List<ToolParameter> = emptyList(),
        val description: String = ""
)
