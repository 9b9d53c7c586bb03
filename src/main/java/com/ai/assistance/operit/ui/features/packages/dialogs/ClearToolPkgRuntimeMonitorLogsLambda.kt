/*
 * Binds one package name to a suspend function value; each call asks the PackageManager to clear
 * that package's runtime monitor logs and returns nothing.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager

import kotlinx.coroutines.CoroutineScope

class ClearToolPkgRuntimeMonitorLogsLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        packageManager.clearToolPkgRuntimeMonitorLogs(packageName)
    }
}
