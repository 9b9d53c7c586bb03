/*
 * Reads link type, weight and description from state and calls onLink with them; the constructor
 * takes weight before type, unlike onLink's argument order.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.runtime.MutableState

internal class LinkMemoryLinkAction(
    private val onLink: (String, Float, String) -> Unit,
    private val weightState: MutableState<String>,
    private val typeState: MutableState<String>,
    private val descriptionState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Weight text that does not parse, such as "" or "x", falls back to 1.0f.
        val weightValue = weightState.value.toFloatOrNull() ?: 1.0f
        onLink(typeState.value, weightValue, descriptionState.value)
    }
}
