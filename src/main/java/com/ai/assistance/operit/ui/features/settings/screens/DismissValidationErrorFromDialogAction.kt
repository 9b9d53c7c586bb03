/*
 * Used where a () -> Unit is expected, it calls setShowValidationError with its held Boolean state
 * and false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class DismissValidationErrorFromDialogAction(
    private val showValidationErrorDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowValidationError(showValidationErrorDelegate, false)
    }
}
