/*
 * Adapts onOpenDownloadedFile into a (String) -> Unit that hands over the download id as given.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnOpenDownloadedFile(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {

    override fun invoke(downloadId: String) {
        callbacks.onOpenDownloadedFile(downloadId)
    }
}
