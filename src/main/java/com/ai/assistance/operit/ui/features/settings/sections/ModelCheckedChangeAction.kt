/*
 * Checkbox callback that adds or removes one model's id in the selected-id set according to the
 * checked flag.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ModelOption

@Suppress("FunctionName")
internal class ModelCheckedChangeAction(
    private val selectedModels: MutableState<Set<String>>,
    private val model: ModelOption
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // A copy is edited and then assigned back, so the state receives a new set; adding an id
        // already present or removing one that is absent leaves the set unchanged.
        val newSelected = selectedModels.value.toMutableSet()
        if (checked) {
            newSelected.add(model.id)
        } else {
            newSelected.remove(model.id)
        }
        selectedModels.value = newSelected
    }
}
