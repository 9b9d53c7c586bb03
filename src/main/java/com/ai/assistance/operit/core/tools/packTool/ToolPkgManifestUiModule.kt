/*
 * Holds one UI module entry decoded from a tool package manifest.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.LocalizedText
import com.ai.assistance.operit.core.tools.LocalizedTextSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; absent fields decode to empty text or false, and showInPackageManager reads
 * the snake_case show_in_package_manager key.
 */
@Serializable
data class ToolPkgManifestUiModule(
    val id: String,
    val runtime: String = "",
    val entry: String = "",
    @Serializable(with = LocalizedTextSerializer::class) val title: LocalizedText = LocalizedText.of(""),
    @SerialName("show_in_package_manager") val showInPackageManager: Boolean = false
)
