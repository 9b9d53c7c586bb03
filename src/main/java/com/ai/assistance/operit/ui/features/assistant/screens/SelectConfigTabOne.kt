/*
 * Click handler that selects the second config tab by writing index 1 to the shared state.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

internal class SelectConfigTabOne(
    private val selectedConfigTabState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedConfigTabState.value = 1
    }
}
