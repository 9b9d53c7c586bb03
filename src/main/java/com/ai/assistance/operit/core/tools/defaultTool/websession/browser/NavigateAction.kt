/*
 * Wraps the host callbacks as a (String) -> Unit that passes the raw input, unparsed, to
 * onNavigate.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class NavigateAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(input: String) {
        callbacks.onNavigate(input)
    }
}
