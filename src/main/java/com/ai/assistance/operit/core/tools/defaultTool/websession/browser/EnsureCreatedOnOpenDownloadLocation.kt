/*
 * Adapts onOpenDownloadLocation into a (String) -> Unit that passes the download id on unchanged.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnOpenDownloadLocation(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(downloadId: String) {
        callbacks.onOpenDownloadLocation(downloadId)
    }
}
