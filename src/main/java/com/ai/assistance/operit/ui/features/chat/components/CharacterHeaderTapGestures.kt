/*
 * Pointer input handler for a character header that waits for taps and passes each one to
 * ToggleCharacterCollapsed, which flips the header's key in the shared collapsed set.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class CharacterHeaderTapGestures(
    private val item: HistoryListItem,
    private val collapsedCharactersDelegate: MutableState<Set<String>>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectTapGestures keeps listening until the pointer input scope is cancelled, so this
        // call does not return while the gesture handler is active.
        scope.detectTapGestures(
            onTap = ToggleCharacterCollapsed(item, collapsedCharactersDelegate)
        )
    }
}
