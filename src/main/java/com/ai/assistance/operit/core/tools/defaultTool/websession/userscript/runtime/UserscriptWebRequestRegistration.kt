/*
 * Immutable record of one script's rules registered within a session, carrying its source and a
 * numeric order value.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.runtime

internal data class UserscriptWebRequestRegistration(
    val registrationId: String,
    val scriptId: Long,
    val sessionId: String,
    val rules: List<UserscriptWebRequestRule>,
    val source: String,
    val order: Long
)
