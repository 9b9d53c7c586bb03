/*
 * Holds a package path, speaker ID and string options as one serializable result.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class SpeechTtsVitsPackageConfigResultItem(
    val packagePath: String,
    val speakerId: String,
    val options: Map<String, String>
)
