package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * Maps a list index to that entry's content type, which may be null.
 */
class QuickPathTypeLookup(
    private val contentType: (QuickPathEntry) -> String?,
    private val items: List<QuickPathEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
