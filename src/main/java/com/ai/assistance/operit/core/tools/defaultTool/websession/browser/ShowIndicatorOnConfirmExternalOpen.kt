/*
 * Calls onConfirmExternalOpen with the given request id, packaged as a (String) -> Unit like
 * EnsureCreatedOnConfirmExternalOpen.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class ShowIndicatorOnConfirmExternalOpen(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(requestId: String) {
        callbacks.onConfirmExternalOpen(requestId)
    }
}
