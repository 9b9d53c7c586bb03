/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onCloseAllTabs.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class CloseAllTabsAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onCloseAllTabs()
    }
}
