/*
 * Serializable wrapper holding a list of userscript execution payloads, empty by default.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptBootstrapPayload(
    val scripts: List<UserscriptExecutionPayload> = emptyList()
)
