/*
 * Copies the stored custom prompt into a Compose MutableState.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

suspend fun syncCustomPromptText(
    waifuCustomPrompt: String,
    customPromptState: MutableState<String>
) {
    // The state is written only when the two strings differ, so an equal value leaves it
    // untouched.
    if (customPromptState.value != waifuCustomPrompt) {
        customPromptState.value = waifuCustomPrompt
    }
}
