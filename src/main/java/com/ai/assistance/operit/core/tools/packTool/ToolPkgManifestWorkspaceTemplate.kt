/*
 * Describes one workspace template entry in a tool package manifest, shaped like the workflow
 * template but adding a project type.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.LocalizedText
import com.ai.assistance.operit.core.tools.LocalizedTextSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and resource_key are required when decoding; display_name and description use
 * LocalizedTextSerializer with LocalizedText.of("") defaults, and a missing project_type becomes
 * an empty string.
 */
@Serializable
data class ToolPkgManifestWorkspaceTemplate(
    val id: String,
    @SerialName("display_name")
    @Serializable(with = LocalizedTextSerializer::class)
    val displayName: LocalizedText = LocalizedText.of(""),
    @Serializable(with = LocalizedTextSerializer::class)
    val description: LocalizedText = LocalizedText.of(""),
    @SerialName("resource_key")
    val resourceKey: String,
    @SerialName("project_type")
    val projectType: String = "",
)
