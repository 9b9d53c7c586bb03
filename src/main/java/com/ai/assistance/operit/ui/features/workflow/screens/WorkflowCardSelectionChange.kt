/*
 * Wraps a selection callback in a function class, forwarding each Boolean unchanged to
 * onSelectionChange.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

class WorkflowCardSelectionChange(
        private val onSelectionChange: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onSelectionChange(value)
    }
}
