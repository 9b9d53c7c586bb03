/*
 * Adapts onCloseTab into a plain (String) -> Unit, so the session id can be handed over as a
 * lambda.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnCloseTab(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(sessionId: String) {
        callbacks.onCloseTab(sessionId)
    }
}
