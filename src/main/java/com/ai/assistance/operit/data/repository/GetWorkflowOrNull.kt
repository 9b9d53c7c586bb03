/*
 * Reads one workflow by id. It returns null when no readable file exists and wraps any read or
 * parse failure in a WorkflowStorageException that names the file.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.Workflow

internal suspend fun WorkflowRepository.getWorkflowOrNull(id: String): Workflow? {
    val single = getWorkflowFile(id)
    if (!hasAtomicReadableFile(single)) return null
    return try {
        readWorkflowFile(single, id)
    } catch (e: Exception) {
        throw WorkflowRepository.WorkflowStorageException(
            context.getString(R.string.workflow_storage_single_file_invalid, single.name),
            e
        )
    }
}
