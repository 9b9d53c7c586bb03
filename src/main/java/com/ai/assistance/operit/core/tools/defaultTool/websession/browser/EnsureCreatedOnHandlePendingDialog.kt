/*
 * Passes the accepted flag and promptText to onHandlePendingDialog as given; a null promptText is
 * forwarded as null, not replaced.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnHandlePendingDialog(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (Boolean, String?) -> Unit {

    override fun invoke(
        accepted: Boolean,
        promptText: String?
    ) {
        callbacks.onHandlePendingDialog(accepted, promptText)
    }
}
