/*
 * Turns a list index into the non-null key of the tool at that index through the supplied key
 * function.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

class PackageDetailsDialogItemsKey(
    private val key: (PackageTool) -> Any,
    private val items: List<PackageTool>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
