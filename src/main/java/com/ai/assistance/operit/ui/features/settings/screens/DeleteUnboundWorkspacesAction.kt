/*
 * Deletes the chosen workspace directories on the IO dispatcher, posts a toast with how many
 * deletions succeeded, then drops the targets from the shown unbound list. An exception thrown
 * during deletion is logged and shown as a long toast instead, and the list is left as it was.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteUnboundWorkspaces(
    targets: Set<String>,
    context: Context,
    unboundWorkspaces: MutableState<List<UnboundWorkspaceInfo>>
) {
    try {
        // Counts only paths for which deleteWorkspaceDirectory returns true; for example, three
        // targets with one failed deletion give 2.
        val successCount =
            withContext(Dispatchers.IO) {
                var count = 0
                targets.forEach { fullPath ->
                    if (WebWorkspaceCleanupManager.deleteWorkspaceDirectory(fullPath)) {
                        count++
                    }
                }
                count
            }

        // Runs after withContext returns, so the toast is shown from the caller's context rather
        // than from IO. A toast needs a looper thread, so it is posted to the main one.
        Handler(Looper.getMainLooper()).post {
        Toast.makeText(
                context,
                context.getString(R.string.deleted_unbound_workspaces, successCount),
                Toast.LENGTH_SHORT
            )
            .show()
        }

        // Every target is removed from the list by full path, including those whose deletion
        // returned false.
        unboundWorkspaces.value =
            unboundWorkspaces.value.filter { info ->
                !targets.contains(info.fullPath)
            }
    } catch (e: Exception) {
        AppLogger.e("ChatHistorySettings", "删除工作区失败", e)
        Handler(Looper.getMainLooper()).post {
        Toast.makeText(
                context,
                context.getString(R.string.delete_failed, e.localizedMessage ?: ""),
                Toast.LENGTH_LONG
            )
            .show()
        }
    }
}
