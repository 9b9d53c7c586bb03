/*
 * Closes the model selector popup first, then runs the supplied navigation callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

fun NavigateToModelConfig(
        showModelSelectorPopup: MutableState<Boolean>,
        onNavigateToModelConfig: () -> Unit
) {
    showModelSelectorPopup.value = false
    onNavigateToModelConfig()
}
