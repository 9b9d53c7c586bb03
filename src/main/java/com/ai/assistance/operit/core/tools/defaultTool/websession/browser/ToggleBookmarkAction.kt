/*
 * Wraps the host callbacks as a (String, String) -> Unit that forwards the url, then the title, to
 * onToggleBookmark.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class ToggleBookmarkAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String, String) -> Unit {
    override fun invoke(url: String, title: String) {
        callbacks.onToggleBookmark(url, title)
    }
}
