/*
 * Makes onNewTab usable as a () -> Unit, calling it on every invoke.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnNewTab(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {

    override fun invoke() {
        callbacks.onNewTab()
    }
}
