/*
 * Filters edits to the HSV V text field before they reach the shared state.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.runtime.MutableState

internal class HsvVInputChangeHandler(
    private val hsvVState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        // Empty text passes, so the field can be cleared. Only the form is checked, so "999" is
        // stored.
        if (value.all(Char::isDigit) && value.length <= 3) {
            hsvVState.value = value
        }
    }
}
