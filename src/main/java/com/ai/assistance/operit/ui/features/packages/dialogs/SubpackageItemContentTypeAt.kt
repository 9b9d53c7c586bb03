/*
 * Maps an index to a content type by looking up the tool at that position in a fixed list. An
 * index outside the list throws.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

internal class SubpackageItemContentTypeAt(
        private val contentType: (Any?) -> Any?,
        private val items: List<PackageTool>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
