/*
 * Draws the Material 3 exposed-dropdown arrow icon, which reflects the shared expanded flag.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModeDropdownTrailingIcon(state: MutableState<Boolean>) {
    // Reading state.value here makes the icon recompose whenever the flag changes.
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = state.value)
}
