/*
 * Renders the phone top-bar actions currently held in shared state inside the caller's row, and
 * recomposes when a new actions lambda is stored.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class TopBarActionsPhoneSlot(
    private val topBarActionsDelegate: MutableState<@Composable RowScope.() -> Unit>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading value during composition is what lets Compose track the state and redraw this
        // slot.
        topBarActionsDelegate.value(rowScope)
    }
}
