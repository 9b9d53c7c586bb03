/*
 * Binds one package name to a suspend function value that asks the given PackageManager for that
 * package's active state id and returns the string as is.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager

import kotlinx.coroutines.CoroutineScope

class ActivePackageStateIdLambda(
    private val packageManager: PackageManager,
    private val packageName: String,
) : suspend (CoroutineScope) -> String {
    override suspend operator fun invoke(scope: CoroutineScope): String {
        return packageManager.getActivePackageStateId(packageName)
    }
}
