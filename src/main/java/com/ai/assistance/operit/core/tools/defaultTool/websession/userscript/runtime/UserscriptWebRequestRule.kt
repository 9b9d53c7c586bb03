/*
 * Immutable rule pairing a list of matcher strings and a set of type names with one action.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.runtime

internal data class UserscriptWebRequestRule(
    val matchers: List<String>,
    val types: Set<String>,
    val action: UserscriptWebRequestAction
)
