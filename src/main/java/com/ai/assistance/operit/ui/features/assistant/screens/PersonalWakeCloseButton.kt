/*
 * Renders a text button that closes the personal wake configuration dialog by setting its
 * visibility state to false. The button is disabled while a recording step is active.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun PersonalWakeCloseButton(personalWakeConfigDialogVisible: MutableState<Boolean>, recordingStep: MutableState<Int>, content: @Composable RowScope.() -> Unit) {
    // The record handlers set the step to 1 or 2 and back to 0 when they finish, so the dialog
    // cannot close mid-recording.
    val enabled = recordingStep.value == 0;
    // Keyed on the state object, so one lambda is reused across recompositions.
    val onClick: () -> Unit = remember(personalWakeConfigDialogVisible) {
        {
            personalWakeConfigDialogVisible.value = false;
        }
    };
    TextButton(onClick = onClick, enabled = enabled, content = content);
}
