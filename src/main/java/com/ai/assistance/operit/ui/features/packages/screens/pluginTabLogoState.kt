/*
 * Sets a produceState value to a plugin's logo bytes, or to null when the details have no logo
 * resource key.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.ProduceStateScope
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgContainerDetails
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgLogoBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<ToolPkgLogoBytes?>.pluginTabLogoState(
    details: ToolPkgContainerDetails,
    packageName: String,
    loadPluginLogo: suspend (String) -> ToolPkgLogoBytes?,
) {
    value = if (details.logoResourceKey == null) {
        null
    } else {
        // Only a non-null key reaches the loader, which runs on the IO dispatcher and may itself
        // return null.
        withContext(Dispatchers.IO) {
            pluginTabLoadLogo(
                loadPluginLogo = loadPluginLogo,
                packageName = packageName,
            )
        }
    }
}
