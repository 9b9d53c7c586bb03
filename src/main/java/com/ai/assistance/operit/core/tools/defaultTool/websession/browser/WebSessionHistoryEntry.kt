package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

import kotlinx.serialization.Serializable

/** One visited page in the browser's global history. */
@Serializable
data class WebSessionHistoryEntry(
        val url: String,
        val title: String,
        val visitedAt: Long
)

/** One step of a tab's back/forward list; the current page is marked. */
data class WebSessionSessionHistoryItem(
        val index: Int,
        val url: String,
        val title: String,
        val isCurrent: Boolean
)
