/*
 * Immutable record tying one registration and script to the action it supplies, along with its
 * source.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.runtime

internal data class UserscriptWebRequestMatch(
    val registrationId: String,
    val scriptId: Long,
    val action: UserscriptWebRequestAction,
    val source: String
)
