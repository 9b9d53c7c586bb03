/*
 * Waits 100 ms, runs the tool's click action, then clears the pressed flag.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun toolCardPress(
    tool: Tool,
    isPressed: MutableState<Boolean>
) {
    delay(100)
    tool.onClick()
    isPressed.value = false
};
