/*
 * Turns a per-item key function into an index-based one, so the index must be within items.
 */
package com.ai.assistance.operit.ui.features.about.screens

class PatchDownloadSourceDialogItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
