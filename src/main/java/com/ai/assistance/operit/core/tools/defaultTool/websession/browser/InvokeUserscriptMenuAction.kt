/*
 * Wraps the host callbacks as a (String) -> Unit that passes the menu id, exactly as given, to
 * onInvokeUserscriptMenu.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

internal class InvokeUserscriptMenuAction(
    private val callbacks: WebSessionBrowserHost.Callbacks
) : (String) -> Unit {
    override fun invoke(menuId: String) {
        callbacks.onInvokeUserscriptMenu(menuId)
    }
}
