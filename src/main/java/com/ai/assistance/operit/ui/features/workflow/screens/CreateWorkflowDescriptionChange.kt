/*
 * Text-change callback for the description field that stores each new value in the shared
 * description state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class CreateWorkflowDescriptionChange(private val descriptionState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        descriptionState.value = value
    }
}
