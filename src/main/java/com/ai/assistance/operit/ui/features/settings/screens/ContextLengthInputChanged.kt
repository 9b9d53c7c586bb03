/*
 * Stores newly typed context-length text in shared state and clears the shared error, so an old
 * validation message disappears while the user edits.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

private class ContextLengthInputChanged(
        private val contextLengthInputDelegate: MutableState<String>,
        private val contextErrorDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        contextLengthInputDelegate.value = it
        contextErrorDelegate.value = null
    }
}
