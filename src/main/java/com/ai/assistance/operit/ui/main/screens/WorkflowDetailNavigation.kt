/*
 * Turns the navigation callback into a one-string action that opens the WorkflowDetail screen for
 * the given workflow id.
 */
package com.ai.assistance.operit.ui.main.screens

internal class WorkflowDetailNavigation(
    private val navigateTo: (Screen) -> Unit
) : (String) -> Unit {
    override fun invoke(workflowId: String) {
        navigateTo(Screen.WorkflowDetail(workflowId = workflowId))
    }
}
