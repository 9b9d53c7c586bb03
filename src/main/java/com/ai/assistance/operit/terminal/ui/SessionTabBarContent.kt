/*
 * Fills a lazy row with one tab per session, using a single shared item renderer and a content
 * type that is null for every item.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.ai.assistance.operit.terminal.data.TerminalSessionData

internal class SessionTabBarContent(
    private val sessions: List<TerminalSessionData>,
    private val currentSessionId: String?,
    private val onSessionClick: (String) -> Unit,
    private val onCloseSession: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The same list is passed as the indexed items and as the list whose size decides whether
        // tabs can be closed.
        val onSessionItem = SessionTabItemContent(sessions, currentSessionId, sessions, onSessionClick, onCloseSession)
        lazyRow.items(
            count = sessions.size,
            key = null,
            contentType = SessionTabContentTypeFunction(SessionTabNullContentType, sessions),
            itemContent = { index ->
                onSessionItem.invoke(this, index)
            }
        )
    }
}
