/*
 * Wraps a download callback and a fixed URL as a no-argument click handler.
 */
package com.ai.assistance.operit.ui.features.about.screens

internal class DownloadSourceClick(
        private val onDownload: (String) -> Unit,
        private val url: String
) : Function0<Unit> {
    override fun invoke() {
        onDownload(url)
    }
}
