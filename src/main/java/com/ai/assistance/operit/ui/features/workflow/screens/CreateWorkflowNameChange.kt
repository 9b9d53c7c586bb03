/*
 * Text-change callback for the name field, writing each new value into the shared name state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class CreateWorkflowNameChange(private val nameState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
