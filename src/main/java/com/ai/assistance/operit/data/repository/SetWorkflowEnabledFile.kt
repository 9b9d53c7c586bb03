/*
 * Toggles a workflow's enabled flag by reading its file, copying it with the new value and
 * rewriting it atomically. Returns null if no readable file exists.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.Workflow

internal suspend fun WorkflowRepository.setWorkflowEnabledFile(
    id: String,
    enabled: Boolean
): Workflow? {
    val file = getWorkflowFile(id)
    if (!hasAtomicReadableFile(file)) return null

    val updatedWorkflow = readWorkflowFile(file, id).copy(enabled = enabled)
    val text = json.encodeToString(Workflow.serializer(), updatedWorkflow)
    writeTextAtomically(file, text)
    return updatedWorkflow
}
