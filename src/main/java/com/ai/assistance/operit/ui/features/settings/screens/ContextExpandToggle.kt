/*
 * Flips a shared Boolean state on every call, so one instance can be reused as an expand/collapse
 * click handler.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class ContextExpandToggle(
        private val contextExpandedDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        contextExpandedDelegate.value = !contextExpandedDelegate.value
    }
}
