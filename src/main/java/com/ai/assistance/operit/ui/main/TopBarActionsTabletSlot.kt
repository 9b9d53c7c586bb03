/*
 * Renders the tablet top-bar actions stored in shared state within the given row, and recomposes
 * whenever that stored lambda is replaced.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class TopBarActionsTabletSlot(
    private val topBarActionsDelegate: MutableState<@Composable RowScope.() -> Unit>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading value during composition registers the state with Compose, so a replacement
        // redraws the slot.
        topBarActionsDelegate.value(rowScope)
    }
}
