/*
 * Kotlinx-serializable value type that carries a single URL string and compares by value.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptRequireEntry(
    val url: String
)
