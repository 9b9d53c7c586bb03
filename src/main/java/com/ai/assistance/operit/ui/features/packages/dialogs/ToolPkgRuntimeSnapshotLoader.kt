/*
 * Checks the tool package's runtime, then reads its snapshot, with both steps on the IO
 * dispatcher, and stores the result in the caller's Compose state.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRuntimeMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadToolPkgRuntimeSnapshot(
    packageManager: PackageManager,
    packageName: String,
    snapshotState: MutableState<ToolPkgRuntimeMonitor.Snapshot>
) {
    // The check finishes before the read starts, because the two IO blocks run one after the
    // other.
    withContext(Dispatchers.IO) {
        checkToolPkgRuntime(packageManager, packageName)
    }
    val selectedSnapshot = withContext(Dispatchers.IO) {
        readToolPkgRuntimeSnapshot(packageManager, packageName)
    }
    // Runs after the IO work is done, back on the caller's own context.
    snapshotState.value = selectedSnapshot
}
