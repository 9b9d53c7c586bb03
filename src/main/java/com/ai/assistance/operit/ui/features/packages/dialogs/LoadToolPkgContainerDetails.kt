/*
 * Fetches the container details of a tool package by name from the given PackageManager, passing
 * the context through and returning the result unchanged.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import android.content.Context
import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal fun loadToolPkgContainerDetails(
    packageManager: PackageManager,
    packageName: String,
    context: Context
): PackageManager.ToolPkgContainerDetails {
    return packageManager.getToolPkgContainerDetails(
        packageName,
        context
    )
}
