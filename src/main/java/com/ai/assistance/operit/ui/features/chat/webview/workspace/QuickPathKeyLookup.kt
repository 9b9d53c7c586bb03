/*
 * Turns a per-entry key function into an index-based lookup over a fixed list of entries.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class QuickPathKeyLookup(
    private val key: (QuickPathEntry) -> String,
    private val items: List<QuickPathEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
