/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onCloseCurrentTab.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class CloseCurrentTabAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onCloseCurrentTab()
    }
}
