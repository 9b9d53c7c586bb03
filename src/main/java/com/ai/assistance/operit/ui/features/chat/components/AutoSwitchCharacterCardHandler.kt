/*
 * Wraps a Boolean Compose state as a callback, so each call writes the given flag straight into
 * it.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

internal class AutoSwitchCharacterCardHandler(
    private val autoSwitchCharacterCardState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoSwitchCharacterCardState.value = enabled
    }
}
