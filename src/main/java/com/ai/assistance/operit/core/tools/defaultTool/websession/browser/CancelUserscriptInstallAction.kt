/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onCancelUserscriptInstall.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class CancelUserscriptInstallAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onCancelUserscriptInstall()
    }
}
