/*
 * A click callback for editing a summary: it hands the captured message to the optional edit
 * handler, then closes the summary dialog.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ChatMessage

internal class EditSummaryAction(
    private val onEdit: ((ChatMessage) -> Unit)?,
    private val message: ChatMessage,
    private val showSummaryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When onEdit is null, no edit handler runs, but the dialog is still closed.
        onEdit?.invoke(message); showSummaryDialog.value = false
    }
}
