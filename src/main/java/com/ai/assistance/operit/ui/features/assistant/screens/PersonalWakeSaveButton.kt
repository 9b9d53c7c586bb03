/*
 * Renders the save button for the personal wake dialog. It is enabled only when all three recorded
 * templates exist and no recording is running. A click launches a coroutine that writes the
 * templates to wake-word preferences, then closes the dialog.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PersonalWakeSaveButton(step1: MutableState<FloatArray?>, step2: MutableState<FloatArray?>, step3: MutableState<FloatArray?>, recordingStep: MutableState<Int>, coroutineScope: CoroutineScope, wakePrefs: WakeWordPreferences, personalWakeConfigDialogVisible: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    // Saving needs all three recordings and no recording in progress
    val canSave = step1.value != null && step2.value != null && step3.value != null && recordingStep.value == 0;
    TextButton(onClick = {
        if (canSave) {
            coroutineScope.launch {
                // Templates keep the order of steps 1, 2 and 3, and each FloatArray is turned into
                // a List for its stored template.
                wakePrefs.savePersonalWakeTemplates(listOf(step1.value!!, step2.value!!, step3.value!!).map { WakeWordPreferences.PersonalWakeTemplate(it.toList()) });
            }
            // The dialog closes at once, without waiting for the launched save to finish.
            personalWakeConfigDialogVisible.value = false;
        }
    }, enabled = canSave, content = content);
}
