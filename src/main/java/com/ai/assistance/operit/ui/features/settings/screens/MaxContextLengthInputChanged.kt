/*
 * Stores newly typed max-context-length text in shared state and clears the shared context error,
 * the same way the context-length input handler does.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

private class MaxContextLengthInputChanged(
        private val maxContextLengthInputDelegate: MutableState<String>,
        private val contextErrorDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        maxContextLengthInputDelegate.value = it
        contextErrorDelegate.value = null
    }
}
