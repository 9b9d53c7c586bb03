/*
 * Maps a list index to a lazy-list key by passing the index and the entry at that position to
 * keyOf.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager

class PluginTabContentKeyLambda(
    private val keyOf: (Int, Map.Entry<String, PackageManager.ToolPkgContainerDetails>) -> String,
    private val orderedEntries: List<Map.Entry<String, PackageManager.ToolPkgContainerDetails>>,
) : Function1<Int, String> {
    override fun invoke(index: Int): String {
        return keyOf(index, orderedEntries[index])
    }
}
