/*
 * Adapts PluginDescription into a LazyItemScope item, passing it only the description field of the
 * plugin info held since construction.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser

class PluginDescriptionContent(
    private val pluginInfo: MCPPluginParser.ParsedPluginInfo
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PluginDescription(pluginInfo.description)
    }
}
