package com.ai.assistance.operit.ui.features.chat.webview.workspace

import com.ai.assistance.operit.data.preferences.ApiPreferences

/**
 * Index-to-key adapter for SAF bookmarks: it applies the key function to the bookmark at that
 * index, and out-of-range indexes throw.
 */
class QuickPathKeyLookupSecond(
    private val key: (ApiPreferences.SafBookmark) -> String,
    private val items: List<ApiPreferences.SafBookmark>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
