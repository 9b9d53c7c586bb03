/*
 * Singleton Workflow consumer whose invoke ignores its workflow and returns Unit.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import com.ai.assistance.operit.data.model.Workflow

object ErrorBranchTemplateWorkflowCallback : (Workflow) -> Unit {
    override fun invoke(it: Workflow) = Unit
}
