/*
 * Describes how a userscript's web-request rule changes a matching request, and how several rules
 * combine into one action.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.runtime

/** What a userscript's web-request rule does to a matching request; merged actions keep any cancel. */
internal data class UserscriptWebRequestAction(
        val cancel: Boolean = false,
        val redirectUrl: String? = null,
        val setRequestHeaders: Map<String, String> = emptyMap(),
        val removeRequestHeaders: Set<String> = emptySet()
) {
    /**
     * The receiver's redirect wins when both rules set one, other's header value wins for a shared
     * name, and the removals add up. For example, {A=1} merged with {A=2} gives {A=2}.
     */
    fun mergedWith(other: UserscriptWebRequestAction) =
            UserscriptWebRequestAction(
                    cancel = cancel || other.cancel,
                    redirectUrl = redirectUrl ?: other.redirectUrl,
                    setRequestHeaders = setRequestHeaders + other.setRequestHeaders,
                    removeRequestHeaders = removeRequestHeaders + other.removeRequestHeaders
            )
}
