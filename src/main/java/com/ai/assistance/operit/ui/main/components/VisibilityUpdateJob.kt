/*
 * Job that writes a screen's shared visibility state: VISIBLE when it is the current screen,
 * HIDDEN otherwise.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.runtime.MutableState

internal class VisibilityUpdateJob(
    private val isCurrentScreen: Boolean,
    private val visibilityState: MutableState<ScreenVisibility>
) {
    suspend fun run() {
        visibilityState.value =
            if (isCurrentScreen) ScreenVisibility.VISIBLE else ScreenVisibility.HIDDEN
    }
}
