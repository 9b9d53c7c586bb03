/*
 * Wraps the host callbacks as a (String) -> Unit that passes the url unchanged to onOpenUrl.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class OpenUrlAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(url: String) {
        callbacks.onOpenUrl(url)
    }
}
