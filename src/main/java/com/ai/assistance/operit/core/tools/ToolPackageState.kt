package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * A state a tool package declares ("states" in its METADATA): while its [condition] holds, the
 * package offers the state's [tools]. A blank condition (or "true") always holds.
 */
@Serializable
data class ToolPackageState(
    val id: String,
    val condition: String = "",
    val tools: List<PackageTool> = emptyList()
)
