/*
 * Function object that hides the create dialog by setting its shared visibility flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class CloseCreateDialog(
    private val showCreateDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showCreateDialog.value = false
    }
}
