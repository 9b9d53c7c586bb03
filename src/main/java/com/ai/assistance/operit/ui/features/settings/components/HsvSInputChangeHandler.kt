/*
 * Filters edits to the HSV S text field before they reach the shared state.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.runtime.MutableState

internal class HsvSInputChangeHandler(
    private val hsvSState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        // A rejected edit leaves the old text in place. Only the form is checked, so "500" is
        // stored.
        if (value.all(Char::isDigit) && value.length <= 3) {
            hsvSState.value = value
        }
    }
}
