/*
 * Turns a per-item key function into an index lookup over a fixed list.
 */
package com.ai.assistance.operit.ui.features.about.screens

private class DownloadSourceItemKey(
        private val key: (Any?) -> Any?,
        private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
