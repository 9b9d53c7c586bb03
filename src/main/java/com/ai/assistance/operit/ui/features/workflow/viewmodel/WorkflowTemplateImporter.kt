/*
 * Wraps one template import as a suspend function that a caller runs to get the imported workflow,
 * or a failure, as a Result.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import com.ai.assistance.operit.data.model.Workflow

import kotlinx.coroutines.CoroutineScope

// Imports a workflow template from a tool package.
class WorkflowTemplateImporter(
    private val viewModel: WorkflowViewModel,
    private val containerPackageName: String,
    private val templateId: String
) : suspend (CoroutineScope) -> Result<Workflow> {
    override suspend fun invoke(scope: CoroutineScope): Result<Workflow> {
        // Returns the package manager's Result unchanged, using the package name and template id
        // fixed at construction.
        return viewModel.packageManager.importToolPkgWorkflowTemplate(
            containerPackageName,
            templateId
        )
    }
}
