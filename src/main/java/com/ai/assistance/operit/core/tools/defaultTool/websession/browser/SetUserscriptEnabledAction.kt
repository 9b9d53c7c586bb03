/*
 * Wraps the host callbacks as a (Long, Boolean) -> Unit that forwards the script id and the
 * enabled flag, in that order, to onSetUserscriptEnabled.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class SetUserscriptEnabledAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (Long, Boolean) -> Unit {
    override fun invoke(id: Long, enabled: Boolean) {
        callbacks.onSetUserscriptEnabled(id, enabled)
    }
}
