/*
 * Forwards the request id to onCancelExternalOpen as a (String) -> Unit, the same call
 * EnsureCreatedOnCancelExternalOpen makes.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class ShowIndicatorOnCancelExternalOpen(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(requestId: String) {
        callbacks.onCancelExternalOpen(requestId)
    }
}
