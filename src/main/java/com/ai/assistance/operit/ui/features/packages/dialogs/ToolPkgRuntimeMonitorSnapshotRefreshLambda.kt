/*
 * Holds a PackageManager and a package name for refreshing. Each invoke makes a new
 * getToolPkgRuntimeMonitorSnapshot request for that package, so a repeated call reads the snapshot
 * again instead of reusing an earlier one.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRuntimeMonitor

import kotlinx.coroutines.CoroutineScope

class ToolPkgRuntimeMonitorSnapshotRefreshLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> ToolPkgRuntimeMonitor.Snapshot {
    override suspend operator fun invoke(scope: CoroutineScope): ToolPkgRuntimeMonitor.Snapshot {
        return packageManager.getToolPkgRuntimeMonitorSnapshot(packageName)
    }
}
