/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onToggleDesktopMode.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class ToggleDesktopModeAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onToggleDesktopMode()
    }
}
