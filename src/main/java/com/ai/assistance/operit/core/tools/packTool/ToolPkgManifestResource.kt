/*
 * Serializable record pairing a resource key with its path and optional MIME type.
 */
package com.ai.assistance.operit.core.tools.packTool

import kotlinx.serialization.Serializable

/**
 * When mime is missing from serialized input, decoding uses the empty-string default.
 */
@Serializable
data class ToolPkgManifestResource(
    val key: String,
    val path: String,
    val mime: String = "",
)
