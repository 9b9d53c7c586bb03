/*
 * Reads the edge's type, weight and description from three states and passes them to onSave in
 * that order.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class EditEdgeSaveAction(
    private val onSave: (String, Float, String) -> Unit,
    private val typeState: MutableState<String>,
    private val weightState: MutableState<String>,
    private val descriptionState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Weight text that fails to parse, such as "" or "abc", becomes 1.0f, while "0.5" gives
        // 0.5f.
        val weightValue = weightState.value.toFloatOrNull() ?: 1.0f
        onSave(typeState.value, weightValue, descriptionState.value)
    }
}
