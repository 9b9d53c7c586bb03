/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onConfirmUserscriptInstall.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class ConfirmUserscriptInstallAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onConfirmUserscriptInstall()
    }
}
