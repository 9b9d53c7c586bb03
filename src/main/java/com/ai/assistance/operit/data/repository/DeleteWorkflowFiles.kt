/*
 * Removes a workflow's file, its atomic-write backup and its execution log directory.
 */
package com.ai.assistance.operit.data.repository

internal suspend fun WorkflowRepository.deleteWorkflowFiles(id: String): Boolean {
    val file = getWorkflowFile(id)
    val backupFile = getAtomicBackupFile(file)
    val workflowDeleted = if (file.exists()) file.delete() else false
    val backupDeleted = if (backupFile.exists()) backupFile.delete() else false
    // Failures while removing execution logs do not affect the result
    runCatching {
        val logDir = getExecutionLogDirectory(id, false)
        if (logDir.exists()) {
            logDir.deleteRecursively()
        }
    }
    // Returns true when either the main file or its backup was actually deleted. Missing files
    // count as not deleted, so an unknown id gives false.
    return workflowDeleted || backupDeleted
}
