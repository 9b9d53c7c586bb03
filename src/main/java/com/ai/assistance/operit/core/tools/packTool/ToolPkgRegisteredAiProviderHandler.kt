/*
 * Names a function to call, plus an optional source that defaults to null.
 */
package com.ai.assistance.operit.core.tools.packTool

data class ToolPkgRegisteredAiProviderHandler(
    val function: String,
    val functionSource: String? = null
)
