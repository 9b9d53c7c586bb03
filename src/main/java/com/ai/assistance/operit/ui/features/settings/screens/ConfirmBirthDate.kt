/*
 * Confirms the date picker by copying the picked date into the birth-date state and closing the
 * picker.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class ConfirmBirthDate(
    private val datePickerState: DatePickerState,
    private val birthDate: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // If no date was picked, the stored birth date stays unchanged.
        datePickerState.selectedDateMillis?.let { birthDate.value = it }
        showDatePicker.value = false
    }
}
