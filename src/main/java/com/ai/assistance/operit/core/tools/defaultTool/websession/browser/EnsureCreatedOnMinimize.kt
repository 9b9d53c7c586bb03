/*
 * Packs onMinimize into a no-argument function value that calls it each time it is invoked.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnMinimize(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {

    override fun invoke() {
        callbacks.onMinimize()
    }
}
