/*
 * A click callback that swaps dialogs by hiding the summary dialog and opening the delete
 * confirmation.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import androidx.compose.runtime.MutableState

internal class OpenDeleteConfirmAction(
    private val showSummaryDialog: MutableState<Boolean>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Both states change in one call, so afterwards only the confirmation dialog is set to
        // show.
        showSummaryDialog.value = false; showDeleteConfirmDialog.value = true
    }
}
