/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onClearHistory.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class ClearHistoryAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onClearHistory()
    }
}
