/*
 * Pairs a resource key with its path and MIME type.
 */
package com.ai.assistance.operit.core.tools.packTool

data class ToolPkgResourceRuntime(
    val key: String,
    val path: String,
    val mime: String
)
