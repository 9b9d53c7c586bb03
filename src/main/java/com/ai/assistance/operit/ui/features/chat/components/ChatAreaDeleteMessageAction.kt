/*
 * Forwards the stored message index to the optional onDeleteMessage callback, then closes the
 * context menu. A null callback only closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

internal class ChatAreaDeleteMessageAction(
    private val onDeleteMessage: ((Int) -> Unit)?,
    private val index: Int,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDeleteMessage?.invoke(index)
        showContextMenu.value = false
    }
}
