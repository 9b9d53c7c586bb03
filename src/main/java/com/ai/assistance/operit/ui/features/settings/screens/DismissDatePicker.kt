/*
 * Closes the date picker and leaves the stored birth date unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class DismissDatePicker(
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDatePicker.value = false
    }
}
