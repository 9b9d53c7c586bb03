/*
 * Holds a PackageManager and a package name so that a suspend call can fetch that package's
 * runtime monitor snapshot. Each invoke makes a fresh getToolPkgRuntimeMonitorSnapshot request and
 * returns its result directly.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRuntimeMonitor

import kotlinx.coroutines.CoroutineScope

class ToolPkgRuntimeMonitorSnapshotLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> ToolPkgRuntimeMonitor.Snapshot {
    override suspend operator fun invoke(scope: CoroutineScope): ToolPkgRuntimeMonitor.Snapshot {
        return packageManager.getToolPkgRuntimeMonitorSnapshot(packageName)
    }
}
