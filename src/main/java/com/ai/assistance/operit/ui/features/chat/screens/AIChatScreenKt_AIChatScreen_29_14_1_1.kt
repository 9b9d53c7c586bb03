/*
 * Progress callback for the app export: every invocation writes the given progress number and
 * status text into the two Compose states for the progress UI.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.runtime.MutableState

class AIChatScreenKt_AIChatScreen_29_14_1_1 internal constructor(private val exportProgress: MutableState<Float>, private val exportStatus: MutableState<String>) :
    Function2<Float, String, Unit> {
    override fun invoke(progress: Float, status: String) {
        exportProgress.value = progress
        exportStatus.value = status
    }
}
