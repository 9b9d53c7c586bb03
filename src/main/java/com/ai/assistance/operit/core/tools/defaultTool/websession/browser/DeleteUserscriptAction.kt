/*
 * Wraps the host callbacks as a (Long) -> Unit that hands the script id unchanged to
 * onDeleteUserscript.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class DeleteUserscriptAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        callbacks.onDeleteUserscript(id)
    }
}
