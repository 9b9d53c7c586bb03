/*
 * Keeps the weight as raw text without validation; LinkMemoryLinkAction converts it to Float,
 * defaulting to 1.0f.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class LinkMemoryWeightChange(
    private val weightState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        weightState.value = value
    }
}
