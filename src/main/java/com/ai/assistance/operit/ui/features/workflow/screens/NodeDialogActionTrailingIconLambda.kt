/*
 * Composable callable that draws the standard dropdown trailing arrow, reading the shared
 * action-type expanded flag during composition so the icon recomposes when the menu opens or
 * closes.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class NodeDialogActionTrailingIconLambda(
    private val actionTypeExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(
            expanded = actionTypeExpanded.value
        )
    }
}
