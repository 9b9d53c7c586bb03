package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Data class representing a tool provided by a package */
@Serializable
data class PackageTool(
    /** Tool name */
    val name: String,
    /** Tool description */
    @Serializable(with = LocalizedTextSerializer::class)
    val description: LocalizedText,
    /** Tool parameters */
    val parameters: List<PackageToolParameter>,
    /** Tool script code */
    val script: String,
    /** Whether the tool is marked as advice */
    val advice: Boolean = false
)
