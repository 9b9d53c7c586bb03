/*
 * Serializable key-value pair; when decoded input omits the value, it defaults to an empty string.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptHeaderEntry(
    val key: String,
    val value: String = ""
)
