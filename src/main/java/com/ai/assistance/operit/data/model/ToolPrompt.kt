package com.ai.assistance.operit.data.model

/** A tool offered to a model: its name, what it does and its parameters. */
data class ToolPrompt(
    val name: String,
    val description: String,
    val parameters: List<ToolParameterSchema> = emptyList()
)

/** One parameter of a [ToolPrompt]: name, JSON type ("string", "integer", ...), meaning, whether it is required. */
data class ToolParameterSchema(
    val name: String,
    val type: String,
    val description: String,
    val required: Boolean = false
)
