/*
 * Stores the raw weight text without parsing; EditEdgeSaveAction converts it to Float, defaulting
 * to 1.0f.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class EditEdgeWeightChange(
    private val weightState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        weightState.value = value
    }
}
