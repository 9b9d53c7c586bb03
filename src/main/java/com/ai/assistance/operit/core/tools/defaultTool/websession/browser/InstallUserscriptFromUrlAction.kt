/*
 * Wraps the host callbacks as a (String) -> Unit that passes the url to onInstallUserscriptFromUrl
 * without checking or altering it here.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class InstallUserscriptFromUrlAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(url: String) {
        callbacks.onInstallUserscriptFromUrl(url)
    }
}
