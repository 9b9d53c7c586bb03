/*
 * Passes messageIndex to the optional onToggleMultiSelectMode callback, then hides the context
 * menu whether or not a callback was supplied.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

internal class ChatAreaToggleMultiSelectAction(
    private val onToggleMultiSelectMode: ((Int) -> Unit)?,
    private val messageIndex: Int,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onToggleMultiSelectMode?.invoke(messageIndex)
        showContextMenu.value = false
    }
}
