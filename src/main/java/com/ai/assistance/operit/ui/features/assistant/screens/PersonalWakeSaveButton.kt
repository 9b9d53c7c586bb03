package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PersonalWakeSaveButton(step1Delegate: MutableState<FloatArray?>, step2Delegate: MutableState<FloatArray?>, step3Delegate: MutableState<FloatArray?>, recordingStep: MutableState<Int>, coroutineScope: CoroutineScope, wakePrefs: WakeWordPreferences, personalWakeConfigDialogVisible: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    val t1 = step1Delegate;
    val t2 = step2Delegate;
    val t3 = step3Delegate;
    // Saving needs all three recordings and no recording in progress
    val canSave = t1.value != null && t2.value != null && t3.value != null && recordingStep.value == 0;
    TextButton(onClick = {
        if (canSave) {
            coroutineScope.launch {
                // Each FloatArray is saved as a List<Float> template, in step order 1, 2, 3.
                wakePrefs.savePersonalWakeTemplates(listOf(t1.value!!, t2.value!!, t3.value!!).map { WakeWordPreferences.PersonalWakeTemplate(it.toList()) });
            }
            // The dialog closes at once and does not wait for the save coroutine to finish.
            personalWakeConfigDialogVisible.value = false;
        }
    }, enabled = canSave, content = content);
}
