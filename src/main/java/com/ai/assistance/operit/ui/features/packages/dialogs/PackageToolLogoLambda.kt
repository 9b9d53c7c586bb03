/*
 * Binds one package name to a suspend function value that reads that package's logo bytes through
 * PackageManager.readToolPkgLogoBytes, passing on null when the manager returns none.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager

import kotlinx.coroutines.CoroutineScope

class PackageToolLogoLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> PackageManager.ToolPkgLogoBytes? {
    override suspend operator fun invoke(scope: CoroutineScope): PackageManager.ToolPkgLogoBytes? {
        return packageManager.readToolPkgLogoBytes(packageName)
    }
}
