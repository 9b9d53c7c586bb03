package com.ai.assistance.operit.core.tools.packTool

/**
 * Binds a named function, with an optional source, to an event string under an id.
 */
data class ToolPkgRegisteredAppLifecycleHook(
    val id: String,
    val event: String,
    val function: String,
    val functionSource: String? = null
)
