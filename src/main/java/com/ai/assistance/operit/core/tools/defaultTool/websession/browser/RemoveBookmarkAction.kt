/*
 * Wraps the host callbacks as a (String) -> Unit that passes the bookmark url unchanged to
 * onRemoveBookmark.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class RemoveBookmarkAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(url: String) {
        callbacks.onRemoveBookmark(url)
    }
}
