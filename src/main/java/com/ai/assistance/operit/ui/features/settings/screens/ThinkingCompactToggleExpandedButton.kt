/*
 * Inverts the shared expanded state on each invocation; for example, false becomes true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class ThinkingCompactToggleExpandedButton(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
