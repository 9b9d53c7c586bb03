/*
 * Builds the click handler for the second enrollment recording. It sets the step to 2, records in
 * a coroutine, keeps a non-null template in step2, and sets the step back to 0.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.speech.PersonalWakeEnrollment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun recordStep2Click(scope: CoroutineScope, recordingStep: MutableState<Int>, context: Context, step2: MutableState<FloatArray?>) : () -> Unit {
    return {
        recordingStep.value = 2;
        scope.launch {
            val template = PersonalWakeEnrollment.recordOneTemplate(context);
            if (template != null) {
                step2.value = template;
            }
            // The reset runs whether or not a template was returned, which re-enables the close
            // and save buttons.
            recordingStep.value = 0;
        }
    };
}
