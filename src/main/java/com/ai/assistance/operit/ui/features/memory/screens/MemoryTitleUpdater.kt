/*
 * Builds a callback that stores each received string as the memory title.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState

internal fun MemoryTitleUpdater(memoryTitle: MutableState<String>) =
    { it: String ->
        memoryTitle.value = it
    }
