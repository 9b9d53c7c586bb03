/*
 * Closes the entry context menu by clearing which directory entry it is open for.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

internal class ContextMenuDismissAction(
    private val contextMenuExpandedFor: androidx.compose.runtime.MutableState<DirectoryEntry?>
) : () -> Unit {
    override fun invoke() {
        contextMenuExpandedFor.value = null
    }
}
