/*
 * Adapts onSelectTab into a (String) -> Unit that passes the session id straight to the callbacks.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnSelectTab(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(sessionId: String) {
        callbacks.onSelectTab(sessionId)
    }
}
