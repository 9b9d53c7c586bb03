/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onOpenUserscripts.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class OpenUserscriptsAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onOpenUserscripts()
    }
}
