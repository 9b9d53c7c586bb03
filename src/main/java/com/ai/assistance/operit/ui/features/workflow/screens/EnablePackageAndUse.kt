/*
 * Enables the named package only when it is not already enabled, then uses it; any exception is
 * logged rather than thrown.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import android.util.Log
import com.ai.assistance.operit.core.tools.packTool.PackageManager

fun enablePackageAndUse(packageManager: PackageManager, packageName: String) = try {
    if (!packageManager.isPackageEnabled(packageName)) {
        packageManager.enablePackage(packageName)
    }
    packageManager.usePackage(packageName)
} catch (e: Exception) {
    Log.e("WorkflowScreens", "Failed to enable or use package $packageName", e)
    // Makes the catch branch yield Unit.
    Unit
}
