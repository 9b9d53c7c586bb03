/*
 * Forwards the stored index to the optional onRollbackToMessage callback, then closes the context
 * menu, even when the callback is null.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

internal class ChatAreaRollbackMessageAction(
    private val onRollbackToMessage: ((Int) -> Unit)?,
    private val index: Int,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onRollbackToMessage?.invoke(index)
        showContextMenu.value = false
    }
}
