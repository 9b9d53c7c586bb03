/*
 * Adapts a per-item content type function into an index lookup over a fixed list.
 */
package com.ai.assistance.operit.ui.features.about.screens

private class DownloadSourceItemContentType(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
