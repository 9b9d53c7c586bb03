/*
 * An action that opens the add-parameter dialog by setting its shared visibility state to true.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

internal class ShowAddParameterDialogAction(
    private val showAddParameterDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddParameterDialog.value = true
    }
}
