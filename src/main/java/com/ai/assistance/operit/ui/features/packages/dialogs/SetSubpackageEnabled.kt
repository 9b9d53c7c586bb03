/*
 * Sets a subpackage's enabled flag using its own packageName, not the container's, and returns the
 * manager's Boolean result unchanged.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal fun setSubpackageEnabled(
    packageManager: PackageManager,
    subpackage: PackageManager.ToolPkgSubpackageInfo,
    enabled: Boolean
): Boolean {
    return packageManager.setToolPkgSubpackageEnabled(
        subpackage.packageName,
        enabled
    )
}
