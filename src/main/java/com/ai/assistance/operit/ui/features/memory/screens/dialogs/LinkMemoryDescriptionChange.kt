/*
 * Callable that copies each new link description unchanged into the given MutableState,
 * overwriting the previous value.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class LinkMemoryDescriptionChange(
    private val descriptionState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        descriptionState.value = value
    }
}
