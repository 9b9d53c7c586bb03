/*
 * A no-argument callback that closes the summary dialog by setting its shared Boolean state to
 * false.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import androidx.compose.runtime.MutableState

internal class CloseSummaryDialogAction(
    private val showSummaryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSummaryDialog.value = false
    }
}
