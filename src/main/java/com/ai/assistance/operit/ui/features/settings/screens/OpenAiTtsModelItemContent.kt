/*
 * Renders one ModelOption as a dropdown row. invoke looks up the model at the index, builds its
 * label and shows a DropdownMenuItem. Clicking the row writes the model id into the shared input
 * state and sets the shared dialog flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.data.model.ModelOption

internal class OpenAiTtsModelItemContent(
    private val items: List<ModelOption>,
    private val ttsModelNameInputState: MutableState<String>,
    private val openAiShowModelsDialogState: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must belong to this same items list, or the lookup throws.
        val model = items[index]
        // The id is shown only when it differs from the name.
        val modelLabel =
            if (model.name == model.id) {
                model.name
            } else {
                "${model.name} (${model.id})"
            }
        // remember keeps one click lambda across recompositions until the input state or the model
        // changes.
        val onClick =
            remember(ttsModelNameInputState, model) {
                {
                    ttsModelNameInputState.value = model.id
                    // The dialog flag is cleared only after the id has been stored.
                    openAiShowModelsDialogState.value = false
                }
            }
        // For example, name "Standard" with id "tts-1" gives the label "Standard (tts-1)".
        DropdownMenuItem(
            text = { Text(modelLabel) },
            onClick = onClick
        )
    }
}
