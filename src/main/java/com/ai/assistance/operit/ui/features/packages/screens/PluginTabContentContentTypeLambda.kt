package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager

/**
 * Content-type provider that yields null for every item.
 */
class PluginTabContentContentTypeLambda(
    private val orderedEntries: List<Map.Entry<String, PackageManager.ToolPkgContainerDetails>>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within orderedEntries, or the lookup throws.
     */
    override fun invoke(index: Int): Any? {
        // No content type is set; the entry is only looked up
        orderedEntries[index]
        return null
    }
}
