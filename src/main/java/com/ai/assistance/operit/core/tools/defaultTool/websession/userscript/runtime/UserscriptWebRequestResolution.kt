/*
 * Immutable holder for a list of matches and one merged action; omitting both gives an empty list
 * and a default-constructed action.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.runtime

internal data class UserscriptWebRequestResolution(
    val matches: List<UserscriptWebRequestMatch> = emptyList(),
    val mergedAction: UserscriptWebRequestAction = UserscriptWebRequestAction()
)
