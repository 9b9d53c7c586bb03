/*
 * Wraps the host callbacks as a (String) -> Unit that passes the download id unchanged to
 * onPauseDownload.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class PauseDownloadAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(downloadId: String) {
        callbacks.onPauseDownload(downloadId)
    }
}
