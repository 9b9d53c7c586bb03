/*
 * Fetches toolbox UI modules from the package manager, passing "compose_dsl" and the context, and
 * returns that list as is.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import android.content.Context

import com.ai.assistance.operit.core.tools.packTool.PackageManager

internal fun loadToolPkgUiModules(
    packageManager: PackageManager,
    context: Context
): List<PackageManager.ToolPkgToolboxUiModule> {
    return packageManager.getToolPkgToolboxUiModules(
        "compose_dsl",
        context
    )
}
