/*
 * Turns a per-tool key function into an index-based key lookup over a fixed list, so an
 * out-of-range index throws.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

internal class ItemKeyAt(
        private val key: (PackageTool) -> Any,
        private val items: List<PackageTool>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
