/*
 * Sets memory dropdown visibility to the passed value instead of flipping it, and touches no other
 * state.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

internal class MemoryDropdownToggleAction(
    private val showMemoryDropdown: MutableState<Boolean>
) {
    operator fun invoke(show: Boolean) {
        showMemoryDropdown.value = show
    }
}
