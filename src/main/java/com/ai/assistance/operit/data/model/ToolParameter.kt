package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** One named parameter of a tool call; values travel as text. */
@Serializable
data class ToolParameter(val name: String, val value: String)
