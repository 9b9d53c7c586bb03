/*
 * Forwards the download id and the deleteFile flag, in that order, to onDeleteDownload, so it can
 * be passed as a two-argument function.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

class EnsureCreatedOnDeleteDownload(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String, Boolean) -> Unit {

    override fun invoke(
        downloadId: String,
        deleteFile: Boolean
    ) {
        callbacks.onDeleteDownload(downloadId, deleteFile)
    }
}
