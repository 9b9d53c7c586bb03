/*
 * Wraps the host callbacks as a () -> Unit that forwards every call to onImportUserscript.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class ImportUserscriptAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : () -> Unit {
    override fun invoke() {
        callbacks.onImportUserscript()
    }
}
