/*
 * Wraps the host callbacks as a (Int) -> Unit that passes the index to onSelectSessionHistory with
 * no range check here.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class SelectSessionHistoryAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        callbacks.onSelectSessionHistory(index)
    }
}
