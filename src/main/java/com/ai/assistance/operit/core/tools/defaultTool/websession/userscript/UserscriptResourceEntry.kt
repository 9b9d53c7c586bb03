/*
 * Kotlinx-serializable value type that pairs a resource name with its URL string.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptResourceEntry(
    val name: String,
    val url: String
)
