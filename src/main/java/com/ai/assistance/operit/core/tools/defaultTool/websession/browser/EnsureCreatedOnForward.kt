/*
 * Turns onForward into a no-argument function value that calls it on each invocation.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnForward(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {

    override fun invoke() {
        callbacks.onForward()
    }
}
