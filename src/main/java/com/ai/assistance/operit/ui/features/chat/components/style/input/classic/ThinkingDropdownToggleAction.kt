/*
 * Sets thinking dropdown visibility to the passed value instead of flipping it, touching no other
 * state.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

class ThinkingDropdownToggleAction(
    private val showThinkingDropdown: MutableState<Boolean>
) {
    operator fun invoke(show: Boolean) {
        showThinkingDropdown.value = show
    }
}
