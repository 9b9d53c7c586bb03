/*
 * Filters edits to the HSV H text field before they reach the shared state.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.runtime.MutableState

internal class HsvHInputChangeHandler(
    private val hsvHState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        // Empty text passes, so the field can be cleared. Only the form is checked, so "999" is
        // stored.
        if (value.all(Char::isDigit) && value.length <= 3) {
            hsvHState.value = value
        }
    }
}
