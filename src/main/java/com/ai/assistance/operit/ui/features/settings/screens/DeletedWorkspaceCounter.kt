/*
 * Deletes each selected workspace directory tree on the IO dispatcher and returns how many were
 * fully removed. Paths that no longer exist are skipped and not counted.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun countDeletedWorkspaces(selectedWorkspacePaths: Set<String>): Int =
    withContext(Dispatchers.IO) {
        var deletedCount = 0
        selectedWorkspacePaths.forEach { path ->
            val workspaceDir = File(path)
            if (workspaceDir.exists()) {
                // deleteRecursively returns false if any file inside could not be removed, so a
                // partly deleted directory does not add to the count.
                val success = workspaceDir.deleteRecursively()
                if (success) {
                    deletedCount++
                }
            }
        }
        deletedCount
    }
