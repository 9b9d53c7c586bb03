/*
 * Mirrors drag gestures from an interaction source into a Boolean state flag, setting it on start
 * and clearing it on stop or cancel.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState

private suspend fun collectDragState(
    interactionSource: MutableInteractionSource,
    isDragging: MutableState<Boolean>
) {
    // Other interaction kinds, such as presses, match no branch and leave the flag as it is.
    interactionSource.interactions.collect { interaction ->
        when (interaction) {
            is DragInteraction.Start -> {
                isDragging.value = true
            }
            is DragInteraction.Stop -> {
                isDragging.value = false
            }
            is DragInteraction.Cancel -> {
                // Cancel clears the flag like Stop, so an interrupted drag never leaves it at
                // true.
                isDragging.value = false
            }
        }
    }
}
