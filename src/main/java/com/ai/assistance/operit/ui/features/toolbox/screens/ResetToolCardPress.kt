/*
 * After a 100 ms delay, runs the tool's click action and then clears its pressed state.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun resetToolCardPress(
    tool: Tool,
    isPressed: MutableState<Boolean>
) {
    delay(100)
    tool.onClick()
    isPressed.value = false
}
