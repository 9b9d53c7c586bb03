/*
 * Wraps onCancelExternalOpen as a (String) -> Unit function value that passes the request id
 * straight to the callbacks.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnCancelExternalOpen(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(requestId: String) {
        callbacks.onCancelExternalOpen(requestId)
    }
}
