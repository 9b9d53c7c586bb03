/*
 * Adapts a plugin toggle to the package toggle by passing along the package name from the
 * container details.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal fun applyPluginEnabledState(
    isChecked: Boolean,
    packageManager: PackageManager,
    details: PackageManager.ToolPkgContainerDetails
): List<String> {
    // The result is the manager's full enabled list, not only this plugin's state.
    return applyPackageEnabledState(
        isChecked = isChecked,
        packageManager = packageManager,
        packageName = details.packageName
    )
}
