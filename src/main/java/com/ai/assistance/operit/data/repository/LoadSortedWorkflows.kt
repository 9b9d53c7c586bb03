/*
 * Reads every workflow file in the store directory and skips any that fail to parse, reporting
 * them together in one storage warning. The remaining workflows are returned sorted by updatedAt,
 * newest first.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.util.AppLogger

internal suspend fun WorkflowRepository.loadSortedWorkflows(): List<Workflow> {
    val dir = getWorkflowDirectory()
    val files = listWorkflowFiles(dir)
    val invalidFiles = mutableListOf<String>()

    val workflows = files.mapNotNull { file ->
        try {
            readWorkflowFile(file)
        } catch (e: Exception) {
            // Bad files are collected rather than rethrown, so one corrupt file does not hide the
            // valid workflows.
            invalidFiles.add(file.name)
            AppLogger.e("WorkflowRepository", "Failed to parse workflow file: ${file.name}", e)
            null
        }
    }

    if (invalidFiles.isNotEmpty()) {
        // A single warning covers all failures, for example a count of 2 with the names "x, y".
        WorkflowRepository.workflowStorageWarnings.tryEmit(
            context.getString(
                R.string.workflow_storage_invalid_files,
                invalidFiles.size,
                invalidFiles.joinToString(", ")
            )
        )
    }

    return workflows.sortedByDescending { it.updatedAt }
}
