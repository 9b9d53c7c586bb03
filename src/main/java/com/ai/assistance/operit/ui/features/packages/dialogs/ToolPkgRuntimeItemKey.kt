/*
 * Maps a list index to the key computed from the item there.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

class ToolPkgRuntimeItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
