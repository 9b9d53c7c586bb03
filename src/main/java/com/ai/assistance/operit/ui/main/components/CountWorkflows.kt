package com.ai.assistance.operit.ui.main.components

import com.ai.assistance.operit.data.repository.WorkflowRepository

internal suspend fun countWorkflows(repository: WorkflowRepository): Int {
    // A failed load counts as no workflows
    val workflows = repository.getAllWorkflows().getOrNull().orEmpty()
    // Zero covers both an empty list and a failed load.
    return workflows.size
}
