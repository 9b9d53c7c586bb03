/*
 * Shows a description and three enrollment rows for a personal wake phrase, each recording one
 * voice template. The caller owns all state: the three templates and recordingStep, where 0 means
 * idle. Pressing a row's button sets recordingStep to that row's number and launches a coroutine
 * on the given scope. That coroutine calls PersonalWakeEnrollment.recordOneTemplate, passes any
 * non-null result to the row's callback, and then resets recordingStep to 0.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.speech.PersonalWakeEnrollment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PersonalWakeStepsContent(
    step1Template: FloatArray?,
    onStep1Change: (FloatArray?) -> Unit,
    step2Template: FloatArray?,
    onStep2Change: (FloatArray?) -> Unit,
    step3Template: FloatArray?,
    onStep3Change: (FloatArray?) -> Unit,
    recordingStep: Int,
    onRecordingStepChange: (Int) -> Unit,
    context: Context,
    scope: CoroutineScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.voice_wakeup_personal_config_dialog_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // One row per template; buttons stay disabled while any step is recording.
        @Composable
        fun StepRow(
            step: Int,
            isDone: Boolean,
            onRecord: () -> Unit,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.voice_wakeup_personal_config_step, step),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // With recordingStep = 2, row 2 shows the recording label and every row's button
                // is disabled, because enabled requires recordingStep == 0.
                val isRecording = recordingStep == step
                // Recording is checked before done, so a step that is being re-recorded shows the
                // recording label until the coroutine finishes.
                val label = when {
                    isRecording -> stringResource(R.string.voice_wakeup_personal_config_recording)
                    isDone -> stringResource(R.string.voice_wakeup_personal_config_record_done)
                    else -> stringResource(R.string.voice_wakeup_personal_config_record)
                }
                FilledTonalButton(
                    onClick = onRecord,
                    enabled = recordingStep == 0,
                ) {
                    Text(label)
                }
            }
        }

        StepRow(step = 1, isDone = step1Template != null) {
            // Setting the step before launching disables all buttons at once, so a second
            // recording cannot start while this one is in progress.
            onRecordingStepChange(1)
            scope.launch {
                val template = PersonalWakeEnrollment.recordOneTemplate(context)
                // A null result leaves the earlier template untouched, so a failed re-record does
                // not clear a step that was already done.
                if (template != null) {
                    onStep1Change(template)
                }
                // The reset to 0 runs whether or not a template came back, which re-enables all
                // three buttons.
                onRecordingStepChange(0)
            }
        }
        // Steps 2 and 3 follow step 1 exactly and differ only in the step number and the callback
        // that receives the template.
        StepRow(step = 2, isDone = step2Template != null) {
            onRecordingStepChange(2)
            scope.launch {
                val template = PersonalWakeEnrollment.recordOneTemplate(context)
                if (template != null) {
                    onStep2Change(template)
                }
                onRecordingStepChange(0)
            }
        }
        StepRow(step = 3, isDone = step3Template != null) {
            onRecordingStepChange(3)
            scope.launch {
                val template = PersonalWakeEnrollment.recordOneTemplate(context)
                if (template != null) {
                    onStep3Change(template)
                }
                onRecordingStepChange(0)
            }
        }
    }
}
