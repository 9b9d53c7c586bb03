/*
 * Counts active packages as the size of the manager's enabled-name list.
 */
package com.ai.assistance.operit.ui.main.components

import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal suspend fun countActivePackages(packageManager: PackageManager): Int {
    return packageManager.getEnabledPackageNames().size
}
