package com.ai.assistance.operit.ui.features.chat.webview.workspace

import com.ai.assistance.operit.data.preferences.ApiPreferences

/**
 * Maps a list index to that SAF bookmark's content type, which may be null; out-of-range indexes
 * throw.
 */
class QuickPathTypeLookupSecond(
    private val contentType: (ApiPreferences.SafBookmark) -> String?,
    private val items: List<ApiPreferences.SafBookmark>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
