/*
 * Wraps onRefreshOrStop as a () -> Unit; this wrapper does not itself choose between refresh and
 * stop.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnRefreshOrStop(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {

    override fun invoke() {
        callbacks.onRefreshOrStop()
    }
}
