/*
 * Renders a check icon button for the custom su command field. A click hands the same input state
 * and success flag to LaunchSaveCustomSuCommand, which saves in the given scope.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope

// The save button is shown only while the trimmed input differs from the stored command.
@Composable
internal fun CustomSuCommandSaveButton(
    customSuCommandInput: MutableState<String>,
    customSuCommand: State<String>,
    scope: CoroutineScope,
    showSaveSuccessMessage: MutableState<Boolean>,
) {
    // Both sides are trimmed, so input "su " against a stored "su" counts as unchanged and hides
    // the button.
    if (customSuCommandInput.value.trim() != customSuCommand.value.trim()) {
        IconButton(
            onClick = LaunchSaveCustomSuCommand(scope, customSuCommandInput, showSaveSuccessMessage),
        ) {
            Icon(Icons.Default.Check, contentDescription = null)
        }
    }
}
