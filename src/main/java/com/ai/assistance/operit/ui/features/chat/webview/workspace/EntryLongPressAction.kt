/*
 * In manage mode, a long press opens the context menu for that entry. Outside manage mode it does
 * nothing.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

internal class EntryLongPressAction(
    private val isManageMode: Boolean,
    private val item: DirectoryEntry,
    private val contextMenuExpandedFor: androidx.compose.runtime.MutableState<DirectoryEntry?>
) : () -> Unit {
    override fun invoke() {
        // Hidden entries get no context menu
        if (isManageMode && !item.name.startsWith(".")) {
            contextMenuExpandedFor.value = item
        }
    }
}
