/*
 * Callable that writes each chosen link type string into the given state, replacing the old value.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class LinkMemoryTypeChange(
    private val typeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        typeState.value = value
    }
}
