/*
 * Exposes onRetryDownload as a (String) -> Unit that passes the download id through unchanged.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnRetryDownload(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(downloadId: String) {
        callbacks.onRetryDownload(downloadId)
    }
}
