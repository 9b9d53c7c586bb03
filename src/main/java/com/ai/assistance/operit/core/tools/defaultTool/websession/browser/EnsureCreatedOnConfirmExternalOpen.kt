/*
 * Exposes onConfirmExternalOpen as a (String) -> Unit that gives the request id to the callbacks
 * unchanged.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnConfirmExternalOpen(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(requestId: String) {
        callbacks.onConfirmExternalOpen(requestId)
    }
}
