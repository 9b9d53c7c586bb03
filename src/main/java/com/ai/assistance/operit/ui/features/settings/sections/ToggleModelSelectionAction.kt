/*
 * Click callback that flips one model's membership in the selected-id set, then assigns back a new
 * set.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ModelOption

@Suppress("FunctionName")
internal class ToggleModelSelectionAction(
    private val selectedModels: MutableState<Set<String>>,
    private val isSelected: Boolean,
    private val model: ModelOption
) : () -> Unit {
    override fun invoke() {
        val newSelected = selectedModels.value.toMutableSet()
        // The direction comes from the isSelected value captured at construction rather than the
        // current set, so an action built earlier repeats that same add or remove.
        if (isSelected) {
            newSelected.remove(model.id)
        } else {
            newSelected.add(model.id)
        }
        selectedModels.value = newSelected
    }
}
