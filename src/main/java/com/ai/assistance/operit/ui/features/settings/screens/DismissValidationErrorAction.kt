/*
 * Callable as a plain () -> Unit, it hands its held Boolean state and false to
 * setShowValidationError.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class DismissValidationErrorAction(
    private val showValidationErrorDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowValidationError(showValidationErrorDelegate, false)
    }
}
