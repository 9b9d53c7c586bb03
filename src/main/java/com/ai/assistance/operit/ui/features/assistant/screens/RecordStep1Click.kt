/*
 * Returns a click handler that marks recording step 1 as active, records one template in a
 * coroutine, stores any non-null result in step1, and then resets the step to 0.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.speech.PersonalWakeEnrollment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun recordStep1Click(scope: CoroutineScope, recordingStep: MutableState<Int>, context: Context, step1: MutableState<FloatArray?>) : () -> Unit {
    return {
        recordingStep.value = 1;
        scope.launch {
            val template = PersonalWakeEnrollment.recordOneTemplate(context);
            // On a null result, any earlier step1 template stays in place.
            if (template != null) {
                step1.value = template;
            }
            recordingStep.value = 0;
        }
    };
}
