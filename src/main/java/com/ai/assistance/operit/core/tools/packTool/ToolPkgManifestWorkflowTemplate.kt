/*
 * Describes one workflow template entry in a tool package manifest, read with
 * kotlinx.serialization, where snake_case JSON keys map to camelCase properties.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.LocalizedText
import com.ai.assistance.operit.core.tools.LocalizedTextSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and resource_key must appear in the input; display_name and description go through
 * LocalizedTextSerializer and default to LocalizedText.of("").
 */
@Serializable
data class ToolPkgManifestWorkflowTemplate(
    val id: String,
    @SerialName("display_name")
    @Serializable(with = LocalizedTextSerializer::class)
    val displayName: LocalizedText = LocalizedText.of(""),
    @Serializable(with = LocalizedTextSerializer::class)
    val description: LocalizedText = LocalizedText.of(""),
    @SerialName("resource_key")
    val resourceKey: String
)
