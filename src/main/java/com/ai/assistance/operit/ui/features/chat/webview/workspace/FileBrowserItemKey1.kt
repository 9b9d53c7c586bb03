/*
 * Turns a list index into a key by applying the key function to the item there; an out-of-range
 * index throws.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class FileBrowserItemKey1(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
