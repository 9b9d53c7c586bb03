/*
 * Callback that copies a new expanded flag for the mode menu into shared UI state.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

class ModeExpandedChanged(
    private val modeExpandedState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(expanded: Boolean) {
        modeExpandedState.value = expanded
    }
}
