/*
 * Function object for the create dialog's confirm action, passing the current name and description
 * to onCreate.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

class CreateWorkflowConfirmClick(
        private val onCreate: (String, String) -> Unit,
        private val nameState: MutableState<String>,
        private val descriptionState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both states are read at click time, not when the object is built.
        onCreate(nameState.value, descriptionState.value)
    }
}
