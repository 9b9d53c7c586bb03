/*
 * Applies a checked or unchecked toggle to one package through the manager and returns the enabled
 * package names read back afterwards.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal fun applyPackageEnabledState(
    isChecked: Boolean,
    packageManager: PackageManager,
    packageName: String
): List<String> {
    if (isChecked) {
        packageManager.enablePackage(packageName)
    } else {
        packageManager.disablePackage(packageName)
    }
    return packageManager.getEnabledPackageNames()
}
