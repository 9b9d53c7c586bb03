/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onBack.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class BackAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onBack()
    }
}
