/*
 * Binds one package name to a suspend function value. Each call asks
 * PackageManager.resolvePackageForDisplay for the matching ToolPackage and returns it, or null
 * when the manager yields none.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.packTool.PackageManager

import kotlinx.coroutines.CoroutineScope

class ResolvedPackageLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> ToolPackage? {
    override suspend operator fun invoke(scope: CoroutineScope): ToolPackage? {
        return packageManager.resolvePackageForDisplay(packageName)
    }
}
