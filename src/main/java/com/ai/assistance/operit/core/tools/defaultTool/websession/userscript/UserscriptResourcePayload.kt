/*
 * Serializable payload whose text and data URL fields are both optional and default to null when
 * omitted.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptResourcePayload(
    val text: String? = null,
    val dataUrl: String? = null
)
