package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** A tool package: a named, versioned set of script tools the AI can activate. */
@Serializable
data class ToolPackage(
        val name: String,
        @Serializable(with = LocalizedTextSerializer::class)
        val description: LocalizedText = LocalizedText.of(""),
        val tools: List<PackageTool> = emptyList(),
        val version: String = "",
        val author: String = "",
        val category: String = "",
        val enabledByDefault: Boolean = false,
        val states: List<ToolPackageState> = emptyList()
)
