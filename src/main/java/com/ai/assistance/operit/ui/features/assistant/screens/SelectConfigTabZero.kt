/*
 * Click handler that selects the first config tab by writing index 0 to the shared state.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

internal class SelectConfigTabZero(
    private val selectedConfigTabState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedConfigTabState.value = 0
    }
}
