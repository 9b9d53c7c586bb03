/*
 * Forwards the package name to the given suspending logo loader and returns its possibly null
 * result.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgLogoBytes

internal suspend fun pluginTabLoadLogo(
    loadPluginLogo: suspend (String) -> ToolPkgLogoBytes?,
    packageName: String,
) = loadPluginLogo(packageName)
