/*
 * Serialises a workflow to JSON and writes it atomically to the file derived from its id.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.Workflow

internal suspend fun WorkflowRepository.writeWorkflowFile(workflow: Workflow) {
    val targetFile = getWorkflowFile(workflow.id)
    val text = json.encodeToString(Workflow.serializer(), workflow)
    
    writeTextAtomically(targetFile, text)
}
