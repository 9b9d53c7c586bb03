/*
 * Maps a list index to the content type of the tool at that index through the supplied contentType
 * function.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

class PackageDetailsDialogItemsContentType(
    private val contentType: (PackageTool) -> Any?,
    private val items: List<PackageTool>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
