/*
 * Sets the reset-to-default confirmation flag to true on each call; nothing here clears it, so
 * closing is left to the state's owner.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class ResetDefaultConfirmOpen(
    private val showResetDefaultConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showResetDefaultConfirm.value = true
    }
}
